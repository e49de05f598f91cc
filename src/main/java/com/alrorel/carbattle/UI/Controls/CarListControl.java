/*
 * Row view for a ranked list of cars. Each constructor inflates the row layout into this
 * LinearLayout and binds its child views. init then fills them from one car: rank, brand and
 * model, picture, battle difference and owner alias. The owner's name is coloured differently when
 * the car belongs to the current user.
 */
package com.alrorel.carbattle.UI.Controls;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.BL.Amazon.Types.User;
import com.alrorel.carbattle.BL.PictureLoader;
import com.alrorel.carbattle.R;

import java.util.Locale;

public class CarListControl extends LinearLayout
{
    private static final String TAG = CarListControl.class.getSimpleName();

    @LayoutRes
    protected int mLayout = R.layout.car_list_control;
    TextView positionTextView;
    TextView typeTextView;
    TextView wonBattleTextView;
    CarView carPicture;
    TextView userTextView;
    ImageView mBackGround;

    public CarListControl(Context context)
    {
        super(context);

        Log.d(TAG,"CarListControl Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);
        findViewById();
    }

    public CarListControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        Log.d(TAG,"CarListControl Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);
        findViewById();
    }

    public CarListControl(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        Log.d(TAG,"CarListControl Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);
        findViewById();
    }

    private void findViewById()
    {
        positionTextView = (TextView) findViewById(R.id.car_item_position);
        typeTextView = (TextView)findViewById(R.id.car_item_typ);
        wonBattleTextView = (TextView)findViewById(R.id.car_item_wonBattles);
        carPicture = (CarView)findViewById(R.id.car_item_picture);
        userTextView = (TextView)findViewById(R.id.car_item_user);
        mBackGround = (ImageView)findViewById(R.id.statisticItemBackground);
        // Switched to the small image mode once at construction, before any car is loaded into it.
        carPicture.setAsSmallImage();
    }

    public void init(Car car, int position, User currentUser)
    {
        // The German locale with %d gives plain digits without grouping; for example, position 3
        // shows as "3".
        positionTextView.setText(String.format(Locale.GERMAN,"%d",position));
        typeTextView.setText(String.format("%s %s",car.getBrand(),car.getModel()));
        carPicture.loadCarPic(car,false);
        carPicture.showVotePokal(false);
        // A negative difference keeps its sign; for example, -2 shows as "-2".
        wonBattleTextView.setText(String.format(Locale.GERMAN,"%d",car.getBattlediff()));
        // car.getUser() is dereferenced for the alias, so it must be non-null.
        userTextView.setText(car.getUser().getAlias());
        // getUserId() is the receiver of equals, so it must be non-null, while currentUser's id is
        // only the argument.
        markAsMyCar(car.getUserId().equals(currentUser.getId()));

        PictureLoader.displayImage(getResources(), mBackGround, R.drawable.statisticitem, PictureLoader.PictureType.Thumbnail);

    }

    public void markAsMyCar(boolean marked)
    {
        // Only the user name colour changes; both branches set a colour, so each call replaces
        // whatever colour an earlier call left.
        if(marked)
        {
            Log.d(TAG,"This car is my car");
            userTextView.setTextColor(ContextCompat.getColor(getContext(), (R.color.myCarColor)));
        }
        else
        {
            userTextView.setTextColor(ContextCompat.getColor(getContext(), (R.color.commonTextColor)));
        }
    }

}
