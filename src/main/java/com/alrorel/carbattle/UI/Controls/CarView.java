package com.alrorel.carbattle.UI.Controls;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.BL.Amazon.Types.CarPic;
import com.alrorel.carbattle.BL.MathFunctions;
import com.alrorel.carbattle.BL.PictureFunctions;
import com.alrorel.carbattle.BL.PictureLoader;
import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.BaseFragment;
import com.alrorel.carbattle.UI.Comments.CommentFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Card showing one car: a picture, an optional title, a trophy, and delete and comment buttons.
 * loadCarPic(Car, ...) can run a slideshow that swaps the picture every 4 seconds.
 */
public class CarView extends LinearLayout {

    private ImageView mImageView;
    private ImageView mDeleteButton;
    private ImageView mPokalShape;
    private TextView mTitleText;
    private float mTitleTextSize;
    private ImageView mBackGround;
    private ImageView mTitleBackground;
    private ImageView mVotePokal;
    private ImageView mCommentButton;

    private Car mCar;
    private CarPic mCarPic;

    /**
     * Non-null only from the start of a slideshow until the next loadCarPic(Car, ...) cancels it.
     */
    CountDownTimer mTimer;

    private static final String TAG = CarView.class.getSimpleName();

    /**
     * Index into mCar.getCarPics() of the picture on screen. The slideshow uses it so the same
     * picture never shows twice in a row.
     */
    private int currentPic = -1;

    @LayoutRes
    protected int mLayout = R.layout.car_view_control;

    public CarView(Context context) {
        super(context);
        Log.d(TAG, "CarView Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);

        findViewById();
        init();
    }

    public CarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "CarView Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);

        findViewById();
        init();
    }

    // Interface for the callback handler if delete button is clicked
    public interface OnDeleteListener {
        // This Handler is called when the User presses the Delete Button (if available)
        public void onDelete(CarView view);
    }

    public CarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG, "CarView Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);

        findViewById();
        init();
    }

    private void findViewById() {
        mImageView = (ImageView) findViewById(R.id.carviewcontrol_image);
        mDeleteButton = (ImageView) findViewById(R.id.carRemoveButton);
        mPokalShape = (ImageView) findViewById(R.id.carviewcontrol_pokalShape);
        mBackGround = (ImageView) findViewById(R.id.carviewcontrol_background);
        mTitleBackground = (ImageView) findViewById(R.id.carviewcontrol_titel_background);
        mTitleText = (TextView) findViewById(R.id.carviewcontrol_titel);
        mTitleTextSize = mTitleText.getTextSize();
        mVotePokal = (ImageView) findViewById(R.id.carVotePokal);
        mCommentButton = (ImageView) findViewById(R.id.carComment);
    }

    public void init() {
        PictureLoader.displayImage(getResources(), mBackGround, R.drawable.carviewbackground, PictureLoader.PictureType.Halfscreen);
        PictureLoader.displayImage(getResources(), mPokalShape, R.drawable.pokal_shape, PictureLoader.PictureType.Thumbnail);
        PictureLoader.displayImage(getResources(), mTitleBackground, R.drawable.carviewtitleimage, PictureLoader.PictureType.Thumbnail);
        PictureLoader.displayImage(getResources(), mDeleteButton, R.drawable.remove_car, PictureLoader.PictureType.Icon);
        PictureLoader.displayImage(getResources(), mCommentButton, R.drawable.commenticon, PictureLoader.PictureType.Thumbnail);

        mVotePokal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the toast only when the car and its yesterday votes both exist; the vote
                // count is a Long passed to the format string.
                if (mCar != null && mCar.getYesterDayVotes() != null) {
                    Long wonBattles = mCar.getYesterDayVotes().getVotes();
                    Toast.makeText(
                            getContext(),
                            String.format(getResources().getString(R.string.auszeichnung), wonBattles),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        mCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCar != null) {
                    // Precondition: the view's context must be a MainActivity, otherwise this cast
                    // throws ClassCastException.
                    MainActivity activity = (MainActivity) getContext();
                    BaseFragment.AddFragment(activity.getSupportFragmentManager(),
                            CommentFragment.CreateFragment(mCar));
                }
            }
        });
    }

    /// <summary>
    /// Sets if this Car View shows a delete button or not.
    /// </summary>
    /// <param name="show">If set to <c>true</c> then it shows this button, if <c>false</c> it will hide it.</param>
    public void showDeleteButton(boolean show) {
        if (mDeleteButton != null) {
            if (show) {
                mDeleteButton.setVisibility(VISIBLE);
            } else {
                mDeleteButton.setVisibility(GONE);
            }
        }
    }

    public void showComment(boolean show) {
        // Needs a car loaded first, since it reads mCar's comments. When the car has no comments,
        // the button's visibility is left as it was.
        if (mCommentButton != null && mCar.getComments().size() != 0) {

            if (show) {
                mCommentButton.setVisibility(VISIBLE);
            } else {
                mCommentButton.setVisibility(GONE);
            }
        }
    }


    public void showVotePokal(boolean show) {
        if (mVotePokal != null) {
            if (show) {
                mVotePokal.setVisibility(VISIBLE);
            } else {
                mVotePokal.setVisibility(GONE);
            }
        }
    }

    public void showPokalShape(boolean show) {
        if (mPokalShape != null) {
            if (show) {
                mPokalShape.setVisibility(VISIBLE);
            } else {
                mPokalShape.setVisibility(GONE);
            }
        }
    }

    /// <summary>
    /// Sets the handler, which is called when the delete button was clicked.
    /// </summary>
    /// <param name="listener">Listener.</param>
    public void setOnDeleteClickedListener(final OnDeleteListener listener) {
        // Captured so the listener receives this CarView rather than the clicked delete icon.
        // listener is called without a null check.
        final CarView view = this;
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(view);
            }
        });
    }

    /// <summary>
    /// Loads the given car pic in the view.
    /// </summary>
    /// <param name="carPic">Car pic.</param>
    public void loadCarPic(CarPic carPic) {
        Log.d(TAG, "loadCarPic by CarPic");
        // Only this overload sets mCarPic; loading by Car leaves it, and getCarPic(), unchanged.
        mCarPic = carPic;
        ImageLoader.getInstance().displayImage(carPic.getUrl(), mImageView, PictureFunctions.FadeOptions);
    }

    /// <summary>
    /// Loads the carPic in the view. If enabled, then it shows the diashow of all pictures of the car otherwise only one pic is shown.
    /// </summary>
    /// <param name="car">Car.</param>
    /// <param name="showDiaShow">If set to <c>true</c> show dia show.</param>
    public void loadCarPic(Car car, boolean showDiaShow) {
        loadCarPic(car, showDiaShow, null);
    }

    /// <summary>
    /// Loads the carPic in the view. If enabled, then it shows the diashow of all pictures of the car otherwise only one pic is shown.
    /// </summary>
    /// <param name="car">Car.</param>
    /// <param name="showDiaShow">If set to <c>true</c> show dia show.</param>
    public void loadCarPic(Car car, boolean showDiaShow, ImageLoadingListener listener) {
        Log.d(TAG, getId() + " loadCarPic by Car " + car.getBrand());
        // Stops the slideshow of a previously loaded car before mCar changes, so its ticks no
        // longer replace the picture.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mCar = car;

        if (mCar.whichPokal() == Car.PokalType.Silver) {
            PictureLoader.displayImage(getResources(), mVotePokal, R.drawable.silver_pokal, PictureLoader.PictureType.Thumbnail);
        } else if (mCar.whichPokal() == Car.PokalType.Bronce) {
            PictureLoader.displayImage(getResources(), mVotePokal, R.drawable.bronce_pokal, PictureLoader.PictureType.Thumbnail);
        } else if (mCar.whichPokal() == Car.PokalType.Gold) {
            PictureLoader.displayImage(getResources(), mVotePokal, R.drawable.gold_pokal, PictureLoader.PictureType.Thumbnail);
        }

        mTitleText.setText(String.format("%s %s", car.getBrand(), car.getModel()));

        // only make text small if the title text is too big, else back to the layout's size
        if (mTitleText.getText().length() > 20) {
            float size = getResources().getInteger(R.integer.car_view_title_text_small);
            mTitleText.setTextSize(size);
        } else {
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
        }

        // show a random image of the car
        currentPic = MathFunctions.getRandInt(0, mCar.getCarPics().size());
        String picUrl = car.getCarPics().get(currentPic).getUrl();
        ImageLoader.getInstance().displayImage(picUrl, mImageView, PictureFunctions.FadeOptions, listener);


        // show all images of the car if available
        if (showDiaShow && mCar.getCarPics().size() > 1) {
            Log.d(TAG, "Show Diashow");
            // 100000 ms in total with a tick every 4000 ms gives about 25 picture changes, after
            // which the slideshow stops by itself.
            mTimer = new CountDownTimer(100000, 4000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks that arrive while mTimer is null leave the picture as it is.
                    if (mTimer == null) {
                        Log.d(TAG, "Timer was initialized");
                    } else {
                        Log.v(TAG, "New Timer tick");
                        int newPic = currentPic;
                        while (newPic == currentPic) {
                            newPic = MathFunctions.getRandInt(0, mCar.getCarPics().size());
                        }
                        currentPic = newPic;

                        String picUrl = mCar.getCarPics().get(currentPic).getUrl();
                        ImageLoader.getInstance().displayImage(picUrl, mImageView, PictureFunctions.FadeOptions);
                    }
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Timer finished");
                }
            };
            mTimer.start();
        }
    }

    /// <summary>
    /// Sets this car Image as small, so it does not reach out to the corners of the LinearLayout.
    /// </summary>
    public void setAsSmallImage() {
        // Padding is in pixels: one pixel on each side.
        mImageView.setPadding(1, 1, 1, 1);
    }

    public void showName() {
        mTitleBackground.setVisibility(VISIBLE);
        mTitleText.setVisibility(VISIBLE);
    }

    public Car getCar() {
        return mCar;
    }


    public CarPic getCarPic() {
        return mCarPic;
    }


}
