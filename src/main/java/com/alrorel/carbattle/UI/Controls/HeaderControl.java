/*
 * Header bar that inflates its layout into itself and shows a background image loaded through
 * PictureLoader. Only the two-argument constructor, the one that takes attributes, reads the
 * header text from the layout XML and puts it into the text view. The other two constructors leave
 * the text view untouched. Every constructor ends with Init, which loads the background.
 */
package com.alrorel.carbattle.UI.Controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorel.carbattle.BL.PictureLoader;
import com.alrorel.carbattle.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class HeaderControl extends LinearLayout {

    @LayoutRes
    protected int mLayout = R.layout.header_control;

    TextView mTextView;
    ImageView mBackGround;
    private String mText = "";

    public HeaderControl(Context context) {
        super(context);

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(this.mLayout, this, true);

        Init();
    }

    public HeaderControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read before inflation so that mText already holds the XML text when the
        // text view is found below.
        LoadCustomAttribures(context, attrs);

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(this.mLayout, this, true);

        // Skipped in the layout editor preview, so only a real run looks up the text view and sets
        // the text.
        if (!isInEditMode()) {
            mTextView = (TextView) findViewById(R.id.headerControl_text);
            mTextView.setText(mText);
        }

        Init();
    }

    public HeaderControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(this.mLayout, this, true);

        Init();
    }

    private void LoadCustomAttribures(Context context, AttributeSet attr) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                attr,
                R.styleable.HeaderControl,
                0, 0);

        try {
            // getString returns null when the attribute is not set, and that null replaces the
            // empty default.
            mText = styledAttributes.getString(0);
        } finally {
            // Recycled in finally so the TypedArray is given back even if reading the attribute
            // fails.
            styledAttributes.recycle();
        }
    }

    private void Init() {
        mBackGround = (ImageView)findViewById(R.id.headerControl_background);
        PictureLoader.displayImage(this.getResources(), mBackGround, R.drawable.header, PictureLoader.PictureType.Thumbnail);
    }

    DisplayImageOptions backGroundOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

}
