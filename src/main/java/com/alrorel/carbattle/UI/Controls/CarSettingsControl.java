/*
 * Shows an editing form for a Car and writes the edits back into it. Each constructor inflates the
 * layout, caches the child views and calls init(), which sets up the brand spinner, the picker
 * listeners and the images. init(Car) must then bind a car and prefill the fields, and only after
 * that can save() write into the car. Year, power, speed and acceleration are kept in member
 * fields that the picker dialogs, the set*TextBox helpers and save() all share. Each of these
 * fields holds a sentinel until a value is known.
 */
package com.alrorel.carbattle.UI.Controls;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.BL.CommonFunctions;
import com.alrorel.carbattle.BL.PictureLoader;
import com.alrorel.carbattle.Constants;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.CarSettings.CarSpinnerAdapter;

import java.util.Calendar;

public class CarSettingsControl extends LinearLayout {
    private static final String TAG = CarSettingsControl.class.getSimpleName();

    private Spinner mCarBrandSpinner;
    private EditText mCarModelTextBox;
    private EditText mCarYearTextView;
    private EditText mCarAccelarationTextBox;
    private EditText mCarSpeedTextBox;
    private EditText mCarHorsePowerTextBox;
    private ImageView mPropertyBackGround;

    private ImageView mCarYearIcon;
    private ImageView mCarPowerIcon;
    private ImageView mCarSpeedICon;
    private ImageView mCarAccelerationIcon;

    /**
     * Plain adapter over the brand string array. It is kept because init(Car) looks a brand's
     * position up here, while the spinner itself is given a wrapping CarSpinnerAdapter.
     */
    private ArrayAdapter<CharSequence> mAdapter;

    @LayoutRes
    protected int mLayout = R.layout.car_settings_control;

    /**
     * Bound by init(Car). save() writes into it, so init(Car) has to run before save() is called.
     */
    private Car mCar;

    /**
     * The four picked values, read by the dialogs and copied by save(). Only the set*TextBox
     * helpers change them, and those helpers refuse the sentinel. Acceleration is a float and uses
     * -1 as its sentinel instead of Constants.DEFAULTINTVALUE.
     */
    private int mSelectedYear = Constants.DEFAULTINTVALUE;
    private float mAccellaration = -1;
    private int mHorsePower = Constants.DEFAULTINTVALUE;
    private int mMaxSpeed = Constants.DEFAULTINTVALUE;

    /**
     * All three constructors use the same order: inflate mLayout into this view, look up the
     * children, then call init(). init() dereferences the cached views, so it has to come after
     * findViewById().
     */
    public CarSettingsControl(Context context) {
        super(context);
        Log.d(TAG, "CarSettingsControl Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);

        findViewById();
        init();
    }

    public CarSettingsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "CarView Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);

        findViewById();
        init();
    }

    public CarSettingsControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG, "CarView Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);

        findViewById();
        init();
    }

    /**
     * The calls inside pass an int id, so they resolve to View.findViewById(int) and not to this
     * no-argument method. They only find children once the layout has been inflated into this
     * view.
     */
    private void findViewById() {
        mCarBrandSpinner = (Spinner) findViewById(R.id.car_brand_spinner);
        mCarModelTextBox = (EditText) findViewById(R.id.car_model_edittext);
        mCarYearTextView = (EditText) findViewById(R.id.car_year_edittext);

        mCarAccelarationTextBox = (EditText) findViewById(R.id.car_accelaration_edittext);
        mCarSpeedTextBox = (EditText) findViewById(R.id.car_max_speed_edittext);
        mCarHorsePowerTextBox = (EditText) findViewById(R.id.car_horse_power_edittext);

        mPropertyBackGround = (ImageView) findViewById(R.id.car_settings_property_background);

        mCarYearIcon = (ImageView) findViewById(R.id.buildingYearIcon);
        mCarSpeedICon = (ImageView) findViewById(R.id.speedIcon);
        mCarAccelerationIcon = (ImageView) findViewById(R.id.accelarationIcon);
        mCarPowerIcon = (ImageView) findViewById(R.id.horsePowerIcon);
    }

    /**
     * Calling this again after construction would rebuild the spinner adapter and replace the
     * listeners and images, but the picked values would stay as they are.
     */
    public void init() {
        mAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.carbrands, R.layout.simple_spinner_item);

        mAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // The wrapper adds a nothing-selected row in front of the brands. That is why positions
        // from mAdapter are shifted by one when they are applied to the spinner.
        mCarBrandSpinner.setAdapter(
                new CarSpinnerAdapter(
                        mAdapter,
                        R.layout.car_spinner_nothing_selected,
                        R.layout.spinner_dropdown_item,
                        getContext()));

        // link year textview to click listener.
        mCarYearTextView.setInputType(InputType.TYPE_NULL);
        mCarYearTextView.setOnClickListener(yearClickedListener);

        // TYPE_NULL stops keyboard input, so the year, acceleration, power and speed fields only
        // get their values from the picker dialogs opened by these click listeners.
        mCarAccelarationTextBox.setInputType(InputType.TYPE_NULL);
        mCarAccelarationTextBox.setOnClickListener(accelarationClickListener);

        mCarHorsePowerTextBox.setInputType(InputType.TYPE_NULL);
        mCarHorsePowerTextBox.setOnClickListener(horsePowerClickListener);

        mCarSpeedTextBox.setInputType(InputType.TYPE_NULL);
        mCarSpeedTextBox.setOnClickListener(maxSpeedClickListener);

        // The background is loaded at Halfscreen size and the four icons below at Icon size.
        PictureLoader.displayImage(
                getResources(), mPropertyBackGround, R.drawable.aluminiumbackground, PictureLoader.PictureType.Halfscreen);


        // Icons
        PictureLoader.displayImage(
                getResources(), mCarYearIcon, R.drawable.calendar, PictureLoader.PictureType.Icon);
        PictureLoader.displayImage(
                getResources(), mCarPowerIcon, R.drawable.engine, PictureLoader.PictureType.Icon);
        PictureLoader.displayImage(
                getResources(), mCarSpeedICon, R.drawable.speed, PictureLoader.PictureType.Icon);
        PictureLoader.displayImage(
                getResources(), mCarAccelerationIcon, R.drawable.stopwatch, PictureLoader.PictureType.Icon);
    }

    /**
     * Binds the car and prefills the form. The value setters skip sentinels, so a value the car
     * lacks leaves that field as the control already had it. For example, if getPower() returns
     * Constants.DEFAULTINTVALUE, mHorsePower and its text box stay unchanged.
     */
    public void init(Car car) {
        mCar = car;


        // set selected brand to spinner;
        if (mCar.getBrand() != "") {
            // ArrayAdapter.getPosition gives -1 for a brand that is not in the array, so the
            // selection becomes 0, which is the hint row.
            int pos = mAdapter.getPosition(mCar.getBrand());
            mCarBrandSpinner.setSelection(pos + 1); // Plus one is for the hint
        }

        // set textboxes
        if (mCar.getModel() != "") {
            mCarModelTextBox.setText(mCar.getModel());
        }

        // Each helper stores the value and shows it with its unit, or does nothing when given its
        // sentinel.
        setHorsePowerTextBox(mCar.getPower());
        setAccelerationTextBox(mCar.getAcceleration());
        setMaxSpeedTextBox(mCar.getSpeed());
        setYearTextBox(mCar.getYear());
    }

    /**
     * Checks brand, then model, and returns false after the first failure with a toast, leaving
     * mCar unchanged. On success every field is written, including values still at their sentinel,
     * and true is returned.
     */
    public boolean save() {
        // check brand
        Object brand = mCarBrandSpinner.getSelectedItem();
        if (brand == null) {
            Log.d(TAG, "No brand selected");
            Toast.makeText(getContext(), getResources().getText(R.string.noBrand), Toast.LENGTH_SHORT).show();
            return false;
        }

        // check model
        String model = mCarModelTextBox.getText().toString();
        if (model.isEmpty()) {
            Log.d(TAG, "No model selected");
            Toast.makeText(getContext(), getResources().getText(R.string.noModel), Toast.LENGTH_SHORT).show();
            return false;
        }

        mCar.setBrand(mCarBrandSpinner.getSelectedItem().toString());
        mCar.setPower(mHorsePower);
        mCar.setSpeed(mMaxSpeed);
        mCar.setAcceleration(mAccellaration);
        mCar.setYear(mSelectedYear);
        mCar.setModel(mCarModelTextBox.getText().toString());
        return true;
    }

    // Listeners for the textboxes
    private OnClickListener yearClickedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker range runs from 1930 to the current calendar year. It starts at the last
            // chosen year, for example 1995 if 1995 was picked before, or at the current year if
            // nothing was chosen yet.
            final Calendar c = Calendar.getInstance();
            final int maxYear = c.get(Calendar.YEAR);

            final int selectNow;
            if (mSelectedYear == Constants.DEFAULTINTVALUE) {
                selectNow = maxYear;
            } else {
                selectNow = mSelectedYear;
            }
            final MaterialNumberPicker numberPicker = getNumberPicker(1930, maxYear, selectNow);

            // Only the OK button commits the value. Dismissing the dialog leaves mSelectedYear and
            // the text box as they were.
            new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.selectBuildingYear))
                    .setView(numberPicker)
                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int res = numberPicker.getValue();
                            Log.d(TAG, "Year selected: " + res);
                            setYearTextBox(res);
                        }
                    })
                    .show();
        }
    };

    private OnClickListener accelarationClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final FloatNumberPicker floatNumberPicker = new FloatNumberPicker(getContext());
            // The float picker keeps its own starting value unless an acceleration has already
            // been set. -1 is exactly representable as a float, so this comparison is reliable.
            if (mAccellaration != -1) {
                floatNumberPicker.setValue(mAccellaration);
            }
            new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.selectAccelaration))
                    .setView(floatNumberPicker)
                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The value is committed through setAccelerationTextBox, so a picked
                            // value of exactly -1 would not be stored.
                            float res = floatNumberPicker.getValue();
                            Log.d(TAG, "Seconds selected:  " + res);
                            setAccelerationTextBox(res);
                        }
                    })
                    .show();
        }
    };

    private OnClickListener horsePowerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int selectNow;
            // Power is picked between 1 and 1001 and starts at 100 when no power is known yet.
            if (mHorsePower == Constants.DEFAULTINTVALUE) {
                selectNow = 100;
            } else {
                selectNow = mHorsePower;
            }

            // Because wrapSelectorWheel is true, scrolling past 1001 wraps around to 1.
            final MaterialNumberPicker numberPicker = getNumberPicker(1, 1001, selectNow);

            new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.power))
                    .setView(numberPicker)
                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int res = numberPicker.getValue();
                            Log.d(TAG, "Horse power selected:  " + res);
                            setHorsePowerTextBox(res);
                        }
                    })
                    .show();
        }
    };

    private OnClickListener maxSpeedClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int selectNow;
            // Speed uses the same 1 to 1001 range as power, but starts at 150 when unset.
            if (mMaxSpeed == Constants.DEFAULTINTVALUE) {
                selectNow = 150;
            } else {
                selectNow = mMaxSpeed;
            }
            final MaterialNumberPicker numberPicker = getNumberPicker(1, 1001, selectNow);

            new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.speed))
                    .setView(numberPicker)
                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int res = numberPicker.getValue();
                            Log.d(TAG, "Speed  selected:  " + res);
                            setMaxSpeedTextBox(res);
                        }
                    })
                    .show();
        }
    };

    /**
     * These four helpers are the only writers of the value fields. A sentinel argument is ignored,
     * so none of them can clear a field back to unset.
     */
    private void setHorsePowerTextBox(int power) {
        if (power != Constants.DEFAULTINTVALUE) {
            mHorsePower = power;
            // CommonFunctions.setTextBox formats the value with its unit string resource, for
            // example power 150 shown with R.string.horsePowerUnit.
            CommonFunctions.setTextBox(getContext(), mCarHorsePowerTextBox, power, R.string.horsePowerUnit);
        }
    }

    private void setAccelerationTextBox(float acceleration) {
        if (acceleration != -1) {
            mAccellaration = acceleration;
            CommonFunctions.setTextBox(getContext(), mCarAccelarationTextBox, acceleration, R.string.accelerationUnit);
        }
    }

    private void setMaxSpeedTextBox(int maxSpeed) {
        if (maxSpeed != Constants.DEFAULTINTVALUE) {
            mMaxSpeed = maxSpeed;
            CommonFunctions.setTextBox(getContext(), mCarSpeedTextBox, maxSpeed, R.string.speedUnit);
        }
    }

    private void setYearTextBox(int year) {
        if (year != Constants.DEFAULTINTVALUE) {
            mSelectedYear = year;
            // 0: the year has no unit
            CommonFunctions.setTextBox(getContext(), mCarYearTextView, year, 0);
        }
    }

    /**
     * Builds the integer picker shared by the year, power and speed dialogs. The bounds and start
     * value come from the caller, and the styling is fixed: white background, black 20-size text
     * and a transparent separator.
     */
    private MaterialNumberPicker getNumberPicker(int min, int max, int defaultNumber) {
        return new MaterialNumberPicker.Builder(getContext())
                .minValue(min)
                .maxValue(max)
                .defaultValue(defaultNumber)
                .backgroundColor(Color.WHITE)
                .separatorColor(Color.TRANSPARENT)
                .textColor(Color.BLACK)
                .textSize(20)
                .enableFocusability(false)
                .wrapSelectorWheel(true)
                .build();
    }
}
