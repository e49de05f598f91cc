/*
 * Robolectric tests of the car settings screen, opened from the user page's car grid of a
 * logged-in MainActivity. Each test seeds data through AppTestBase helpers, opens grid tile 0 with
 * openFirstTile, works the settings views, and checks toasts, the shown fragment and the stored
 * items. openFirstTile sets the activity field that pictures() and save() read, so it must run
 * first in every test.
 */
package com.alrorel.carbattle.UI.CarSettings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.BL.Amazon.Types.CarPic;
import com.alrorel.carbattle.BL.Amazon.Types.Property;
import com.alrorel.carbattle.BL.Amazon.Types.User;
import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.AppTestBase;
import com.alrorel.carbattle.UI.UserPage.UserPageFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarSettingsTest extends AppTestBase {

    private MainActivity activity;

    /** Logs in and taps the first tile of the user page: the add tile, or the user's first car. */
    private CarSettingsFragment openFirstTile(String userId) {
        activity = startLoggedIn(userId);
        final GridView grid = (GridView) activity.findViewById(R.id.carGrid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        // getView builds a fresh view for position 0, so the click works before the grid has
        // drawn. idle() lets the fragment change posted by the click run before shown() reads it.
        grid.getAdapter().getView(0, null, grid).performClick();
        idle();
        return (CarSettingsFragment) shown(activity);
    }

    private CarImageViewAdapter pictures() {
        return (CarImageViewAdapter) ((GridView) activity.findViewById(R.id.pictureGrid)).getAdapter();
    }

    private void save(int expectedToast) {
        activity.findViewById(R.id.save_button).performClick();
        // The toast is read right after the click with no idle(), so a validation toast must be
        // shown within the click handler itself.
        assertEquals(activity.getString(expectedToast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveStoresNewCarWithNextIndexAndTellsTheUser() {
        // Another user's car holds index 0, so fb-1's new car must land on key 1.
        seedCar(0, "fb-2", "BMW", "M3", "p0");
        seedUser("fb-1", "Speedy", 0);
        openFirstTile("fb-1");
        Spinner brands = (Spinner) activity.findViewById(R.id.car_brand_spinner);
        assertNull(brands.getSelectedItem());

        // Brand and model are also empty, yet the picture message comes first. The checks run
        // picture, then brand, then model, as the next test confirms.
        save(R.string.noPicture);
        pictures().AddPicture(CarPic.CreateCarPic("new"));
        brands.setSelection(2);
        ((EditText) activity.findViewById(R.id.car_model_edittext)).setText("A4");
        activity.findViewById(R.id.save_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(activity) instanceof UserPageFragment;
            }
        });

        Car car = client.load(Car.class, 1L);
        assertEquals("Audi", car.getBrand());
        assertEquals("A4", car.getModel());
        assertEquals("fb-1", car.getUserId());
        assertEquals(1, car.getCarPics().size());
        // One seeded car plus the new one makes cartablecount read 2, one above the new key 1.
        assertEquals(2L, (long) client.load(Property.class, "cartablecount").getLongValue());
        assertTrue(client.load(User.class, "fb-1").getCars().contains(1L));
    }

    @Test
    public void saveStopsWhenBrandOrModelIsMissing() {
        seedUser("fb-1", "Speedy", 0);
        openFirstTile("fb-1");
        pictures().AddPicture(CarPic.CreateCarPic("new"));

        save(R.string.noBrand);
        ((Spinner) activity.findViewById(R.id.car_brand_spinner)).setSelection(1);
        save(R.string.noModel);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertTrue(shown(activity) instanceof CarSettingsFragment);
        assertEquals(0, server.count("cars"));
    }

    @Test
    public void galleryPictureIsUploadedAndLongPressOffersDelete() {
        Car car = seedCar(0, "fb-1", "Audi", "A4", "p0");
        seedUser("fb-1", "Speedy", 24, 0L);
        CarSettingsFragment settings = openFirstTile("fb-1");
        GridView grid = (GridView) activity.findViewById(R.id.pictureGrid);

        // Position 1 follows the only picture, p0, so it is the tile for adding a picture. With 24
        // votes it opens only the nichtFreigeschaltet dialog.
        pictures().getView(1, null, grid).performClick();
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals(activity.getString(R.string.nichtFreigeschaltet), title.getText().toString());

        // 24 votes give the dialog and 25 open the picker, so the threshold for this tile lies
        // between them.
        MainActivity.user.setVotes(25L);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pictures().getView(1, null, grid).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // A picked cloud picture: its address on the upload host
        upload("http://www.upload-host.example/uploads/picked", PNG);
        // The pick result goes straight to the fragment, with the address uploaded just above as
        // its data.
        settings.onActivityResult(12, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("http://www.upload-host.example/uploads/picked")));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The tiles are p0, the new picture and the add tile; before the upload there were
                // 2.
                return pictures().getCount() == 3;
            }
        });
        String added = pictures().getItem(1).getId();
        assertTrue(added.startsWith(car.getId()));
        assertNotNull(server.upload(added));

        // A long press puts p0's tile into delete mode. The tile is rebuilt through getView so the
        // check sees the adapter's new state.
        pictures().getView(0, null, grid).performLongClick();
        idle();
        View deleteButton = pictures().getView(0, null, grid).findViewById(R.id.carRemoveButton);
        assertEquals(View.VISIBLE, deleteButton.getVisibility());
        deleteButton.performClick();
        idle();
        assertEquals(1, pictures().getItems().size());
        assertEquals(added, pictures().getItems().get(0).getId());
    }
}
