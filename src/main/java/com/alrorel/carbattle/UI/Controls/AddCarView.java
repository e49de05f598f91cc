/*
 * Custom LinearLayout that inflates the add-car button layout into itself and fills its image with
 * the addcar drawable at half-screen size; each of the three constructors runs the same inflate,
 * lookup and image steps.
 */
package com.alrorel.carbattle.UI.Controls;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alrorel.carbattle.BL.PictureLoader;
import com.alrorel.carbattle.R;

// The add button for the car selection screen
public class AddCarView extends LinearLayout
{
    private static final String TAG = AddCarView.class.getSimpleName();

    /**
     * Image view from the inflated layout; set in findViewById and then filled by init.
     */
    ImageView mImage;

    @LayoutRes
    protected int mLayout = R.layout.car_view_add_button;


    public AddCarView (Context context)
    {
        super(context);
        Log.d(TAG,"CarView Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // is what lets findViewById locate the image.
        mInflater.inflate(mLayout, this, true);
        findViewById();
        init();
    }

    public AddCarView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Log.d(TAG,"CarView Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);
        findViewById();
        init();
    }

    public AddCarView (Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        Log.d(TAG,"CarView Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);
        findViewById();
        init();
    }

    /**
     * Find all views
     */
    private void findViewById()
    {
        mImage = (ImageView) this.findViewById(R.id.carviewcontrol_image);
    }

    /**
     * init the view
     */
    private void init()
    {
        PictureLoader.displayImage(getResources(), mImage, R.drawable.addcar, PictureLoader.PictureType.Halfscreen);
    }

}
