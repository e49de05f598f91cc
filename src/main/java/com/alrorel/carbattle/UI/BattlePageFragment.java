/*
 * Runs a vote screen: two random cars owned by other users appear side by side, and the user drags
 * a trophy onto the one they prefer. fillImages picks both cars on a background task, then on the
 * UI thread builds a CarView and binds a property panel for each. The drag listener is registered
 * on both picture frames. On a drop it moves the trophy into the chosen frame, updates the win and
 * loss counts and the user's vote count, and saves all three on a background task. After a
 * one-second timer it loads a new pair. The trophy goes back to its source frame when a new
 * picture's load completes, fails or is cancelled, or when a drag ends without a drop.
 */
package com.alrorel.carbattle.UI;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.BL.Amazon.Types.Property;
import com.alrorel.carbattle.BL.MathFunctions;
import com.alrorel.carbattle.BL.PictureLoader;
import com.alrorel.carbattle.BL.Threading.ExecutionTask;
import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.Comments.CommentFragment;
import com.alrorel.carbattle.UI.Controls.CarPropertyControl;
import com.alrorel.carbattle.UI.Controls.CarView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class BattlePageFragment extends BaseFragment implements IFragment {


    private static final String TAG = BattlePageFragment.class.getSimpleName();

    /**
     * The trophy moves between mPokalSource and the two picture frames by being removed from one
     * parent and added as a child of another.
     */
    ImageButton mPokal;
    FrameLayout mPokalSource;
    ImageView mPokalShape;
    FrameLayout mLeftPictureFrame, mRightPictureFrame;

    CarView mLeftCarView, mRightCarView;
    CarPropertyControl mLeftCarProps, mRightCarProps;

    /**
     * True from the start of a drag until the shadow first enters or leaves a frame, or is
     * dropped. AddPokalToSource does not re-add the trophy while this is true.
     */
    Boolean mPokalIsOnDrag = false;

    /**
     * The current pair. fillImages replaces it from a background thread, and the drop handler and
     * the comment buttons read it.
     */
    Car leftCar, rightCar;

    /**
     * The argument bundle is empty; the cars are picked at random when the view is created, not
     * passed in.
     */
    public static BattlePageFragment CreateFragment() {
        BattlePageFragment f = new BattlePageFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Starts a system drag on touch and passes the touched view as local state, with a shadow
     * drawn from that same view. Returning true consumes the touch.
     */
    View.OnTouchListener onPokalTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Log.d(TAG, "onTouch Pokal");

            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            view.startDrag(data, shadowBuilder, view, 0);

            return true;
        }    };
    
    /**
     * Starts a drag the same way as onPokalTouchListener.
     */
    View.OnTouchListener onSliderTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Log.d(TAG, "onTouch Slider");

            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            view.startDrag(data, shadowBuilder, view, 0);

            return true;
        }    };


   /**
    * Attached to both picture frames, so each drag event arrives once per frame. A drop on a frame
    * makes that frame's car the winner.
    */
   View.OnDragListener onPokalDragListener =  new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            switch (dragEvent.getAction())
            {
                // Both frames receive this event, so this branch runs twice. After the first pass
                // the trophy is no longer a child of the source, or of the winner frame when it is
                // dragged again during the wait below.
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.d(TAG, "Drag started");
                    if (mPokal.getParent() != null) {
                        ((ViewGroup) mPokal.getParent()).removeView(mPokal);
                    }
                    // Set so that a pending image-load callback from the previous round does not
                    // put the trophy back into the source while it is being dragged.
                    mPokalIsOnDrag  = true;
                    mLeftCarView.showPokalShape(true);
                    mRightCarView.showPokalShape(true);

                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d(TAG, "Drag entered");
                    // Clearing the flag here allows a later image-load callback to return the
                    // trophy to the source.
                    mPokalIsOnDrag  = false;

                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d(TAG, "Drag exited");
                    mPokalIsOnDrag  = false;
                    break;

                case DragEvent.ACTION_DROP:
                    mPokalIsOnDrag  = false;
                    if (view == mLeftPictureFrame || view == mRightPictureFrame)
                    {
                        Log.d(TAG, "Winner choosen");
                        // The trophy was detached when the drag started, so it has no parent when
                        // it is added to the winner's frame.
                        FrameLayout container = (FrameLayout) view;
                        container.addView(mPokal);

                        mLeftCarView.showPokalShape(false);
                        mRightCarView.showPokalShape(false);

                        // Each drop gives exactly one car a win and the other car a loss.
                        if (view == mLeftPictureFrame) {
                            Log.d(TAG, "Left car is winner");
                            leftCar.increaseWins();
                            rightCar.increaseLooses();
                        } else {
                            Log.d(TAG, "Right car is winner");
                            rightCar.increaseWins();
                            leftCar.increaseLooses();
                        }

                        // increaseVotes returns the new total; a hint appears only on the drop
                        // that makes the total exactly 25 or exactly 50.
                        Long votes = MainActivity.user.increaseVotes();
                        if (votes == 25)
                        {
                            Toast.makeText(getContext(), getResources().getString(R.string.addMoreThanOnePic), Toast.LENGTH_LONG ).show();
                        }
                        else if (votes == 50)
                        {
                            Toast.makeText(getContext(), getResources().getString(R.string.addMoreThanOneCar), Toast.LENGTH_LONG ).show();
                        }

                        // Speichern
                        mTaskFactory.execute(new ExecutionTask() {
                            @Override
                            public void execute() {
                                // The updated counters are saved off the UI thread, after they
                                // were already changed in memory above.
                                getManagerCollection().CarManager.save(rightCar);
                                getManagerCollection().CarManager.save(leftCar);

                                getManagerCollection().UserManager.save(MainActivity.user);
                            }
                        });

                        // A one-second delay whose 500 ms ticks do nothing. It leaves the trophy
                        // in the winner's frame for a moment before the next pair loads.
                        new CountDownTimer(1000,500){

                            @Override
                            public void onTick(long l) {

                            }

                            @Override
                            public void onFinish() {
                                Log.d(TAG, "Timer finished");
                                // Both new CarViews report to this listener, so AddPokalToSource
                                // can run twice. The first call re-adds the trophy unless a drag
                                // is under way; the second finds the trophy already has a parent
                                // and only logs a warning.
                                fillImages(mLeftPictureFrame, mRightPictureFrame, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                        AddPokalToSource();
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        AddPokalToSource();
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {
                                        AddPokalToSource();
                                    }
                                });

                                // Detaches the trophy from the winner's frame. The image-load
                                // callbacks only re-add it to the source when it has no parent.
                                container.removeView(mPokal);
                            }
                        }.start();

                    }

                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    // Delivered to both frames. If no frame took the drop, the trophy has no
                    // parent and goes back to the source. The first delivery re-adds it, so the
                    // second finds a parent and skips.
                    if (mPokal.getParent() == null)
                    {
                        Log.d(TAG, "Drop not executed");
                        mPokalSource.addView(mPokal);
                    }
                    Log.d(TAG, "Drag ended");

                default:
                    break;
            }

            // Returning true for every event, including ACTION_DRAG_STARTED, keeps both frames
            // receiving the rest of the drag.
            return true;
        }
    };

    /**
     * Does nothing while a drag is in flight, and only logs a warning if the trophy already sits
     * in some frame.
     */
    private void AddPokalToSource() {
        if (mPokal.getParent() == null)
        {
            Log.d(TAG, "Add pokal to source");
            if (!mPokalIsOnDrag)
            {
                mPokalSource.addView(mPokal);
            }
        }
        else
        {
            Log.w(TAG, "Could not add pokal");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_battle_page, container, false);

        mPokalShape = new ImageView(getContext());
        mPokalShape.setBackgroundResource(R.drawable.pokal_shape);

        // findViewsById must run first, because initEventsAndControls and fillImages use the views
        // it assigns. The first fillImages call passes no listener, so loading the first pair does
        // not move the trophy.
        findViewsById(v);
        initEventsAndControls();
        fillImages(mLeftPictureFrame, mRightPictureFrame, null);
        initControls();
        return v;


    }

    private void initControls() {

    }

    @Override
    public void findViewsById(View v) {
        super.findViewsById(v);

        mPokal = (ImageButton) v.findViewById(R.id.pokal);
        mPokalSource = (FrameLayout) v.findViewById(R.id.pokalSourceLocation);
        mLeftPictureFrame = (FrameLayout) v.findViewById(R.id.leftImage);
        mRightPictureFrame = (FrameLayout) v.findViewById(R.id.rightImage);

        mLeftCarProps = (CarPropertyControl) v.findViewById(R.id.leftCarProperties);
        mRightCarProps = (CarPropertyControl) v.findViewById(R.id.rightCarProperties);
    }

    @Override
    public void initEventsAndControls() {
        super.initEventsAndControls();
        // Only the two picture frames get the drag listener. A drop anywhere else goes unhandled,
        // and ACTION_DRAG_ENDED then returns the trophy to the source.
        mPokal.setOnTouchListener(onPokalTouchListener);

        mLeftPictureFrame.setOnDragListener(onPokalDragListener);
        mRightPictureFrame.setOnDragListener(onPokalDragListener);
        PictureLoader.displayImage(getResources(), mPokal, R.drawable.pokal, PictureLoader.PictureType.Halfscreen);
    }




    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each index is stored only when its car has been picked, under the keys "leftCar" and
        // "rightCar".
        if (leftCar != null)
        {
            outState.putLong("leftCar", leftCar.getIndex());
        }

        if (rightCar != null)
        {
            outState.putLong("rightCar", rightCar.getIndex());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Draws ids from MathFunctions.getRandLong(max) until one differs from forbiddenId, names an
     * existing car, and is owned by someone other than forbiddenUserId. For example, with
     * forbiddenId 3: a draw of 3 is skipped, a draw of 7 with no car repeats, and a draw of 5
     * owned by the user repeats. It loops over manager lookups and is called from fillImages'
     * background task.
     */
    private Car getRandCar(String forbiddenUserId, Long max, long forbiddenId) {
        Car car = null;
        boolean compatitorStillNotFound = true;
        while (compatitorStillNotFound) {
            Log.d(TAG, "Get random index for a car");
            Long tempId = MathFunctions.getRandLong(max);
            // tempId is unboxed for this comparison, so values are compared rather than object
            // references.
            if (tempId != forbiddenId) {
                car = getManagerCollection().CarManager.getCarById(tempId);
                if (car != null) {
                    // The loop continues while the car belongs to the forbidden user, so users
                    // never vote on their own cars.
                    compatitorStillNotFound = car.getUserId().compareTo(forbiddenUserId) == 0;
                }
            }
        }
        Log.d(TAG, "Car with id " + car.getId() + " choosen");

        return car;
    }


    /**
     * Used for the first car of a pair, passing -1 as the forbiddenId value.
     */
    private Car getRandCar(String forbiddenUserId, Long max) {
        return getRandCar(forbiddenUserId, max, -1);
    }


    /**
     * listener may be null and is passed to both picture loads. Each frame's contents are
     * replaced, so anything left in a frame, the trophy included, is removed.
     */
    private void fillImages(final FrameLayout leftFrame, final FrameLayout rightFrame, final ImageLoadingListener listener) {
        Log.d(TAG, "fillImages called");

        mTaskFactory.execute(new ExecutionTask() {
            @Override
            public void execute() {



                // The car count is read from the "cartablecount" property on every call and is the
                // bound passed to getRandLong.
                final Property count = getManagerCollection().PropertyManager.getPropertyById("cartablecount");
                final Long max = count.getLongValue();

                leftCar = getRandCar(MainActivity.user.getId(), max);
                // Both draws exclude the current user's cars; the right draw also excludes
                // leftCar.getIndex().
                rightCar = getRandCar(MainActivity.user.getId(), max, leftCar.getIndex());

                // The owners are loaded and attached while still off the UI thread, before the
                // views that display the cars are built.
                leftCar.setUser(getManagerCollection().UserManager.getUserById(leftCar.getUserId()));
                rightCar.setUser(getManagerCollection().UserManager.getUserById(rightCar.getUserId()));

                Log.d(TAG, "New random Cars calculated");


                // Views may only be changed on the UI thread, so building them is posted there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Fill left car");

                        // getDimension returns pixels as a float, and the cast truncates it, so
                        // 180.75 becomes 180.
                        int carViewSize =  (int) getContext().getResources().getDimension(R.dimen.battle_page_car_view_size);

                        if (leftFrame.getChildCount() != 0)
                        {
                            leftFrame.removeAllViews();
                        }
                        mLeftCarView = new CarView(getContext());
                        mLeftCarView.loadCarPic(leftCar, true, listener);
                        mLeftCarView.setLayoutParams(new AbsListView.LayoutParams(carViewSize, carViewSize));
                        mLeftCarView.setGravity(Gravity.CENTER_HORIZONTAL);
                        mLeftCarView.showName();
                        mLeftCarView.showVotePokal(true);

                        leftFrame.addView(mLeftCarView);

                        mLeftCarProps.init(leftCar);
                        // The click handler reads leftCar when clicked, so it opens comments for
                        // whichever car is current at that moment. AddFragment keeps the battle
                        // screen underneath.
                        mLeftCarProps.setOnCommentClickedListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AddFragment(getFragmentManager(), CommentFragment.CreateFragment(leftCar));
                            }
                        });

                        // right car
                        Log.d(TAG, "Fill right car");


                        if (rightFrame.getChildCount() != 0)
                        {
                            rightFrame.removeAllViews();
                        }

                        mRightCarView = new CarView(getContext());
                        mRightCarView.loadCarPic(rightCar, true, listener);
                        mRightCarView.showName();
                        mRightCarView.showVotePokal(true);
                        mRightCarView.setGravity(Gravity.CENTER_HORIZONTAL);
                        mRightCarView.setLayoutParams(new AbsListView.LayoutParams(carViewSize, carViewSize));


                        // As on the left side, the panel is rebound to the new car and its comment
                        // handler reads rightCar at click time.
                        mRightCarProps.init(rightCar);
                        mRightCarProps.setOnCommentClickedListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AddFragment(getFragmentManager(), CommentFragment.CreateFragment(rightCar));
                            }
                        });

                        rightFrame.addView(mRightCarView);
                    }
                });
            }
        });
    }
}
