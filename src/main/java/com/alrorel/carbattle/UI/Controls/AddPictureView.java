/*
 * Custom LinearLayout used as an add-picture button: each constructor inflates the layout into
 * itself, looks up the image view and shows the addpicture drawable at half-screen size.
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

public class AddPictureView extends LinearLayout
{
    private static final String TAG = AddPictureView.class.getSimpleName();

    ImageView mImage;

    @LayoutRes
    protected int mLayout = R.layout.car_picture_add_button;

    public AddPictureView (Context context)
    {
        super(context);
        Log.d(TAG,"CarView Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        // attachToRoot true adds the inflated views under this layout, so the lookup that follows
        // can find them.
        mInflater.inflate(mLayout, this, true);
        findViewById();
        init();
    }

    public AddPictureView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Log.d(TAG,"CarView Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);
        findViewById();
        init();
    }

    public AddPictureView (Context context, AttributeSet attrs, int defStyleAttr)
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
        // Must run before init, which passes this view to PictureLoader.
        mImage = (ImageView) this.findViewById(R.id.carviewcontrol_image);
    }

    /**
     * init the view
     */
    private void init()
    {
        PictureLoader.displayImage(getResources(), mImage, R.drawable.addpicture, PictureLoader.PictureType.Halfscreen);
    }

}
