/*
 * Combines two number pickers from one inflated layout into a picker for a decimal with one digit
 * after the point: the first picker holds the whole part and the second the tenths. Each
 * constructor inflates the layout into this view and then looks up both pickers, so getValue and
 * setValue can be used right after construction.
 */
package com.alrorel.carbattle.UI.Controls;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.alrorel.carbattle.R;

public class FloatNumberPicker extends LinearLayout
{
    private static final String TAG = FloatNumberPicker.class.getSimpleName();

    /**
     * Field initialisers run after super() and before the rest of each constructor, so this id is
     * already set when inflate reads it.
     */
    @LayoutRes protected int mLayout = R.layout.float_number_picker;

    MaterialNumberPicker beforeComma;
    MaterialNumberPicker afterComma;

    //region Constructor
    public FloatNumberPicker(Context context)
    {
        super(context);

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(this.mLayout, this, true);

        findViewById();
    }

    public FloatNumberPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(this.mLayout, this, true);

        findViewById();
    }

    public FloatNumberPicker(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(this.mLayout, this, true);

        findViewById();
    }
    //endregion

    public void findViewById() {
        Log.d(TAG, "findViewById called");
        beforeComma = (MaterialNumberPicker)this.findViewById(R.id.beforeComma);
        afterComma  = (MaterialNumberPicker)this.findViewById(R.id.afterComma);
    }

    public float getValue() {
        // The second picker counts whole tenths, so 3 and 7 give 3 + 7/10 = 3.7.
        return beforeComma.getValue() + (afterComma.getValue() / 10f);
    }

    public void setValue(float value) {
        // The cast cuts off the fraction toward zero, e.g. 3.75 gives 3.
        int before = (int)((value*10)/10);
        // Only the first digit after the comma is kept, e.g. 3.75 gives 7; rounded to hundredths
        // first, so that float error (4.2f - 4 = 0.1999998) does not lose a tenth.
        int after  = Math.round(100*(value-before)) / 10;
        beforeComma.setValue(before);
        afterComma.setValue(after);
    }

}
