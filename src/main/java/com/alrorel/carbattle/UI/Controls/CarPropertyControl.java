/*
 * Detail panel for one car's properties. Constructors inflate the property layout into this
 * LinearLayout and bind six text views, six icons and a background. init then writes year, horse
 * power, acceleration, speed, owner alias and comment count through CommonFunctions.setTextBox,
 * and loads every icon and the background through PictureLoader. The underlined comment count
 * takes a caller's click handler via setOnCommentClickedListener, which does not depend on init
 * having run.
 */
package com.alrorel.carbattle.UI.Controls;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.BL.CommonFunctions;
import com.alrorel.carbattle.BL.PictureLoader;
import com.alrorel.carbattle.R;

public class CarPropertyControl extends LinearLayout
{
    private static final String TAG = CarPropertyControl.class.getSimpleName();

    @LayoutRes
    protected int mLayout = R.layout.car_property_control;

    TextView mYear;
    TextView mHorsePower;
    TextView mAccelaration;
    TextView mSpeed;
    TextView mUser;
    TextView mComments;
    ImageView mYearIcon;
    ImageView mHorsePowerIcon;
    ImageView mAccelarationIcon;
    ImageView mSpeedIcon;
    ImageView mUserIcon;
    ImageView mCommentIcon;
    ImageView mBackground;

    public CarPropertyControl(Context context)
    {
        super(context);

        Log.d(TAG,"CarPropertyControl Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);
        findViewById();
    }

    public CarPropertyControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        Log.d(TAG,"CarPropertyControl Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);
        findViewById();
    }

    public CarPropertyControl(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        Log.d(TAG,"CarPropertyControl Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);
        findViewById();
    }

    private void findViewById()
    {

        mYear = (TextView)findViewById(R.id.car_year_textview);
        mHorsePower = (TextView)findViewById(R.id.car_horse_power);
        mAccelaration = (TextView)findViewById(R.id.car_accelaration);
        mSpeed = (TextView)findViewById(R.id.car_max_speed);
        mUser = (TextView)findViewById(R.id.user_name);
        // Shows the comment count and receives the listener passed to setOnCommentClickedListener.
        mComments = (TextView)findViewById(R.id.commentlink);

        mYearIcon = (ImageView)findViewById(R.id.buildingYearIcon);
        mHorsePowerIcon = (ImageView)findViewById(R.id.horsePowerIcon);
        mAccelarationIcon = (ImageView)findViewById(R.id.accelarationIcon);
        mSpeedIcon = (ImageView)findViewById(R.id.speedIcon);
        mUserIcon = (ImageView)findViewById(R.id.usericon);
        mCommentIcon = (ImageView)findViewById(R.id.commenticon);

        mBackground = (ImageView)findViewById(R.id.property_background);
    }

    public void init(Car car)
    {
        Log.d(TAG, "loadCarPic by CarPic");

        // Each value is typed as Object so a missing property can fall back to the "---" string;
        // for example, a car without horse power passes "---" instead of a number.
        Object year = car.hasYear() ? car.getYear() : "---";
        Object power = car.hasHorsePower() ?car.getPower() : "---";
        Object acceleration = car.hasAcceleration() ?car.getAcceleration() : "---";
        Object speed = car.hasSpeed() ?car.getSpeed() : "---";

        // The year, user alias and comment count pass 0 in place of a unit string resource, while
        // the three measurements pass their unit strings.
        CommonFunctions.setTextBox(getContext(), mYear, year, 0);
        CommonFunctions.setTextBox(getContext(), mHorsePower, power, R.string.horsePowerUnit);
        CommonFunctions.setTextBox(getContext(), mAccelaration, acceleration, R.string.accelerationUnit);
        CommonFunctions.setTextBox(getContext(), mSpeed, speed, R.string.speedUnit);
        // car.getUser() is dereferenced, so every car given to init needs a user.
        CommonFunctions.setTextBox(getContext(), mUser, car.getUser().getAlias(), 0);
        // OR-ing the flag keeps any paint flags already set and adds the underline.
        mComments.setPaintFlags(mComments.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Shows the size of the comment list; for example, 0 for a car with no comments.
        CommonFunctions.setTextBox(getContext(), mComments, car.getComments().size(), 0);

        PictureLoader.displayImage(getResources(), mYearIcon, R.drawable.calendar, PictureLoader.PictureType.Icon);
        PictureLoader.displayImage(getResources(), mHorsePowerIcon, R.drawable.engine, PictureLoader.PictureType.Icon);
        PictureLoader.displayImage(getResources(), mSpeedIcon, R.drawable.speed, PictureLoader.PictureType.Icon);
        PictureLoader.displayImage(getResources(), mAccelarationIcon, R.drawable.stopwatch, PictureLoader.PictureType.Icon);
        PictureLoader.displayImage(getResources(), mUserIcon, R.drawable.usericon, PictureLoader.PictureType.Icon);
        PictureLoader.displayImage(getResources(), mCommentIcon, R.drawable.commenticon, PictureLoader.PictureType.Icon);
        // The background uses the half-screen picture size, unlike the icon size used above.
        PictureLoader.displayImage(getResources(), mBackground, R.drawable.carpropertybackground, PictureLoader.PictureType.Halfscreen);

    }

    public void setOnCommentClickedListener(View.OnClickListener listener)
    {
        // mComments is bound in the constructor, so it is null only when the inflated layout has
        // no commentlink view; in that case the listener is dropped without notice.
        if(mComments!=null)
        {
            mComments.setOnClickListener(listener);
        }
    }

}
