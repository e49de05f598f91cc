/*
 * Image view that first does the normal ImageView drawing and then draws the slider bitmap from
 * PictureLoader's memory cache, stretched over its whole area. Each constructor clears the
 * will-not-draw flag so that onDraw is called.
 */
package com.alrorel.carbattle.UI.Controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.alrorel.carbattle.BL.PictureLoader;
import com.alrorel.carbattle.R;

public class SliderButton extends ImageView
{
    private static final String TAG = SliderButton.class.getSimpleName();

    //region Constructors
    public SliderButton(Context context)
    {
        super(context);
        this.setWillNotDraw(false);
    }

    public SliderButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setWillNotDraw(false);
    }

    public SliderButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setWillNotDraw(false);
    }
    //endregion

    @Override
    public void onDraw(Canvas canvas)
    {
        // The ImageView's own drawable is drawn first, so the slider bitmap ends up on top of it.
        super.onDraw(canvas);
        Log.d(TAG, "Draw Image");

        canvas.drawColor(Color.TRANSPARENT);
        Bitmap tacho = PictureLoader.getBitmapFromMemCache(getResources(), R.drawable.slider, PictureLoader.PictureType.Thumbnail);
        // The whole bitmap is the source and the view bounds are the target, so a 100x50 bitmap on
        // a 300x300 view is stretched to 300x300.
        Rect src = new Rect(0, 0, tacho.getWidth(), tacho.getHeight());
        Rect des = new Rect(0, 0, this.getWidth(), this.getHeight());
        canvas.drawBitmap(tacho, src, des, null);

    }
}
