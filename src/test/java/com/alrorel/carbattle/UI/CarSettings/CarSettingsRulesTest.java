/*
 * Checks the car settings widgets on their own, without MainActivity or the server: the picture
 * adapter, the brand spinner adapter, the one-decimal number picker and the settings control's
 * save validation. Each widget is built directly on a themed context and probed through its public
 * methods and the toasts it shows.
 */
package com.alrorel.carbattle.UI.CarSettings;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.BL.Amazon.Types.CarPic;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.Controls.AddPictureView;
import com.alrorel.carbattle.UI.Controls.CarSettingsControl;
import com.alrorel.carbattle.UI.Controls.CarView;
import com.alrorel.carbattle.UI.Controls.FloatNumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CarSettingsRulesTest {

    /**
     * The context is wrapped in AppTheme so that views the widgets inflate resolve theme
     * attributes as they do in the app.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void pictureAdapterKeepsAddTileLastAndOutOfItems() {
        // Two pictures are created for the same car id, one given to the constructor and one added
        // afterwards.
        CarPic first = CarPic.CreateCarPic("car");
        CarPic added = CarPic.CreateCarPic("car");
        CarImageViewAdapter adapter = new CarImageViewAdapter(context, 0, new ArrayList<CarPic>(Arrays.asList(first)));
        adapter.AddPicture(added);

        // Two pictures plus the add tile give a count of 3. getItems still returns only the two
        // pictures, with the added one after the first.
        assertEquals(3, adapter.getCount());
        assertEquals(added, adapter.getItem(1));
        assertEquals(Arrays.asList(first, added), adapter.getItems());
        // Position 1 renders as a CarView and the last position, 2, as the add tile.
        assertTrue(adapter.getView(1, null, null) instanceof CarView);
        assertTrue(adapter.getView(2, null, null) instanceof AddPictureView);
        // With no pictures, getItems is empty, which shows the add tile is never part of the
        // items.
        assertTrue(new CarImageViewAdapter(context, 0, new ArrayList<CarPic>()).getItems().isEmpty());
    }

    @Test
    public void brandAdapterPutsNothingSelectedRowFirst() {
        ArrayAdapter<String> brands = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, new String[]{"Audi", "BMW"});
        // Wraps the plain brand adapter with a layout for the nothing-selected row and a dropdown
        // layout.
        CarSpinnerAdapter adapter = new CarSpinnerAdapter(brands, R.layout.car_spinner_nothing_selected, R.layout.spinner_dropdown_item, context);

        // The extra first row shifts every position by one. Position 2 holds BMW, which is index 1
        // in the wrapped adapter, and getItemId reports that 1.
        assertEquals(3, adapter.getCount());
        assertNull(adapter.getItem(0));
        assertEquals("BMW", adapter.getItem(2));
        assertEquals(1, adapter.getItemId(2));
        // Row 0 has no item and shows the brand hint text instead.
        assertEquals(context.getString(R.string.carBrandHint), ((TextView) adapter.getView(0, null, null)).getText().toString());
        assertEquals("BMW", ((TextView) adapter.getDropDownView(2, null, null)).getText().toString());
    }

    @Test
    public void accelerationPickerKeepsOneDecimal() {
        FloatNumberPicker picker = new FloatNumberPicker(context);
        // 3.75 reads back as 3.7, so the second decimal is dropped rather than rounded up to 3.8.
        picker.setValue(3.75f);
        assertEquals(3.7f, picker.getValue(), 0.0001f);
        picker.setValue(4.2f);
        // 4.2 already has one decimal and reads back unchanged within 0.0001.
        assertEquals(4.2f, picker.getValue(), 0.0001f);
    }

    @Test
    public void settingsSaveNeedsBrandAndModel() {
        CarSettingsControl control = new CarSettingsControl(context);
        Car car = new Car("fb-1");
        // init binds the control to this car, and save then writes the form into it only when
        // validation passes.
        control.init(car);
        Spinner brand = (Spinner) control.findViewById(R.id.car_brand_spinner);
        EditText model = (EditText) control.findViewById(R.id.car_model_edittext);

        model.setText("A4");
        // A model without a brand makes save return false and toast noBrand, and the car's model
        // stays null, so a failed save writes nothing.
        assertFalse(control.save());
        assertEquals(context.getString(R.string.noBrand), ShadowToast.getTextOfLatestToast());
        assertNull(car.getModel());

        // Row 2 is the brand that the final save stores as Audi. Paired with an empty model, save
        // fails with noModel and the brand also stays unset.
        brand.setSelection(2);
        model.setText("");
        assertFalse(control.save());
        assertEquals(context.getString(R.string.noModel), ShadowToast.getTextOfLatestToast());
        assertNull(car.getBrand());

        model.setText("A4");
        // With both fields filled, save returns true and copies the brand and the model onto the
        // car.
        assertTrue(control.save());
        assertEquals("Audi", car.getBrand());
        assertEquals("A4", car.getModel());
    }
}
