/*
 * User page that shows the signed-in user's cars in a grid and lets the user add or edit cars.
 * When MainActivity.user is set, onCreateView hands mTaskFactory a task that loads the user's cars
 * and passes them to carsLoadedEvent. carsLoadedEvent checks for unseen trophies and installs a
 * new CarViewAdapter on the UI thread. The task then gives the optional FragmentLoadedEvent the
 * list without its last element. Both the add and edit listeners open CarSettingsFragment and save
 * MainActivity.user through UserManager when its save button is clicked.
 */
package com.alrorel.carbattle.UI.UserPage;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.BL.Amazon.Types.User;
import com.alrorel.carbattle.BL.Facebook.FaceBookFunctions;
import com.alrorel.carbattle.BL.PictureFunctions;
import com.alrorel.carbattle.BL.PictureLoader;
import com.alrorel.carbattle.BL.Threading.ExecutionTask;
import com.alrorel.carbattle.CarLogger;
import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.BaseFragment;
import com.alrorel.carbattle.UI.CarSettings.CarSettingsFragment;
import com.alrorel.carbattle.UI.Controls.CarView;
import com.alrorel.carbattle.UI.IFragment;

import java.util.List;

public class UserPageFragment extends BaseFragment implements IFragment {

    private static final String TAG = UserPageFragment.class.getSimpleName();

    //region Eventhandler
    public interface FragmentLoadedEvent
    {
        /**
         * Called from the load task with a view of the loaded list minus its last element.
         */
        void fragmentLoaded(List<Car> cars);
    }

    protected FragmentLoadedEvent mFragmentLoaded;
    //endregion

    //region Variablen

    //region Controls
    private GridView mCarList;
    //endregion

    //region Listeners
    //region Car
    // Add new car
    private View.OnClickListener addCarButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "Add new car");
            // A new car is created for the current user id; the settings fragment is built before
            // the limit check, even when it is not opened.
            CarSettingsFragment fragment = CarSettingsFragment.CreateFragment(new Car(MainActivity.user.getId()));
            fragment.setOnSaveButtonClicked(new CarSettingsFragment.OnSaveClickedListener() {
                @Override
                public void onSaveClicked(Car car) {
                    Log.d(TAG, "Car added");

                    // The car joins the user's list before the user is saved, so the save includes
                    // it.
                    MainActivity.user.addCar(car);
                    getManagerCollection().UserManager.save(MainActivity.user);
                }
            });

            // Extra cars need 50 votes: with 1 car and 30 votes the dialog shows 30 and nothing
            // opens, while a user with no car, or with 50 or more votes, gets the settings screen.
            if (MainActivity.user.getCars().size() >= 1 && MainActivity.user.getVotes() < 50)
            {
                new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.nichtFreigeschaltet))
                .setMessage(String.format(getResources().getString(R.string.nichtFreigeschaltetDetail),MainActivity.user.getVotes()))
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .show();
            }
            else {
                OpenFragment(fragment);
            }
        }
    };
    // endregion

    // Open edit car view
    private View.OnClickListener carEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "Edit car");
            // The cast holds because CarViewAdapter attaches this listener only to CarView tiles.
            CarView carView = (CarView)v;
            CarSettingsFragment fragment = CarSettingsFragment.CreateFragment(carView.getCar());
            fragment.setOnSaveButtonClicked(new CarSettingsFragment.OnSaveClickedListener() {
                @Override
                public void onSaveClicked(Car car) {
                    Log.d(TAG, "Car saved");

                    // Only the user is saved; the car passed to the callback is not used here.
                    getManagerCollection().UserManager.save(MainActivity.user);
                }
            });

            OpenFragment(fragment);
        }
    };
    //endregion

    //region Events
    private User.CarsLoadedEvent carsLoadedEvent = new User.CarsLoadedEvent() {
        @Override
        public void carsLoaded(final List<Car> cars) {
            Log.d(TAG, cars.size() + " cars loaded");
            // Kept here: getActivity() returns null once the user has left this page.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            // The trophy check runs on the calling thread, before the grid is filled.
            checkVotes(cars);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new adapter is made on each load; CarViewAdapter appends its add-tile
                    // placeholder to cars itself.
                    mCarViewAdapter = new CarViewAdapter(activity, 0, cars);
                    mCarViewAdapter.setOnAddButtonListener(addCarButtonListener);
                    mCarViewAdapter.setOnEditCarListener(carEditListener);
                    mCarList.setAdapter(mCarViewAdapter);
                }
            });
        }
    };
    //endregion

    // Gridview adapter
    private CarViewAdapter mCarViewAdapter;

    // endregion

    //region Constructor
    public static UserPageFragment CreateFragment() {
        UserPageFragment fragment = new UserPageFragment();

        Bundle bundle = new Bundle(); //Used to pass variables to the fragment
        fragment.setArguments(bundle); //When passing variables

        return fragment;
    }
    //endregion

    //region Functions

    //region Main
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView called");

        // Create view
        View view = inflater.inflate(R.layout.fragment_user_page, container, false);

        // Load controls / Set controls
        this.findViewsById(view);
        // Views are found before the task is handed off, so mCarList is set when the adapter
        // runnable uses it.
        this.initEventsAndControls();

        // Without a signed-in user nothing is loaded, and the grid stays without an adapter.
        if(MainActivity.user != null) {
            mTaskFactory.execute(new ExecutionTask() {
                @Override
                public void execute() {
                    Log.d(TAG, "load cars");
                    List<Car> loadedCars = getManagerCollection().CarManager.getCarsById(MainActivity.user.getCars());
                    if (carsLoadedEvent != null)
                        carsLoadedEvent.carsLoaded(loadedCars);


                    // Any exception from slicing the list or from the listener is caught and
                    // dropped, so the task still ends normally.
                    try
                    {
                        // Drops the last element; an empty list stays empty.
                        List<Car> showCars = loadedCars.subList(0, Math.max(0, loadedCars.size()-1));

                        // subList returns a view backed by loadedCars, so later changes to that
                        // list show through to the listener.
                        if (mFragmentLoaded != null)
                            mFragmentLoaded.fragmentLoaded(showCars);
                    }
                    catch (Exception ex)
                    {
                        ;
                    }

                }
            });
        }


        return view;
    }
    //endregion

    //region Controls / Control- and Eventhandler
    @Override
    public void findViewsById(View v) {
        super.findViewsById(v);

        mCarList = (GridView)v.findViewById(R.id.carGrid);
    }

    @Override
    public void initEventsAndControls() {
        super.initEventsAndControls();
    }
    //endregion

    //region Car
    private void checkVotes(List<Car> cars) {
        for (final Car c : cars) {
            // Only cars with a trophy whose yesterday votes are not yet marked seen qualify; e.g.
            // a Gold car already marked seen is skipped.
            if (c.whichPokal() != Car.PokalType.none && !c.getYesterDayVotes().getSeen()) {
                CarLogger.d(TAG, "Auto bekommt einen Pokal");

                // Uses the car's first picture, so each qualifying car needs at least one.
                PictureFunctions.loadPic(c.getCarPics().get(0).getUrl(), new PictureFunctions.PictureLoadedListener() {
                    @Override
                    public void onPicLoaded(Bitmap carPic) {
                        CarLogger.d(TAG, "Image loaded");
                        // The share image is made by putting the trophy for this car's type onto
                        // its photo, and the dialog then opens with yesterday's vote count.
                        final Bitmap carAndLogo = PictureFunctions.addLogoToPic(carPic, getPokal(c.whichPokal()));

                        showShareDialog(c.getYesterDayVotes().getVotes(), c, carAndLogo);
                    }
                });

                // Marked seen and saved right after the picture request, without waiting for the
                // picture to load, so later loads skip this car's trophy.
                c.getYesterDayVotes().setSeen(true);
                getManagerCollection().CarManager.save(c);
            }
        }
    }

    /**
     * Gold and Silver get their own images; every other type, Bronce included, falls through to
     * the bronze image.
     */
    private Bitmap getPokal(Car.PokalType pokalType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap logo;
        if (pokalType == Car.PokalType.Gold) {
            logo = BitmapFactory.decodeResource(getResources(), R.drawable.gold_pokal, options);
        } else if (pokalType == Car.PokalType.Silver) {
            logo = BitmapFactory.decodeResource(getResources(), R.drawable.silver_pokal, options);
        } else {
            logo = BitmapFactory.decodeResource(getResources(), R.drawable.bronce_pokal, options);
        }
        return logo;
    }

    private void showShareDialog(final Long wonBattles, final Car car, final Bitmap bitmap) {
        // The dialog is built on the UI thread because this is called from the picture callback;
        // it needs the fragment to still have an activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Icon and message start at 0 and are set by the trophy type; checkVotes calls
                // this only for cars that have a trophy.
                int icon = 0, dialogMessage = 0;
                Car.PokalType pokalType = car.whichPokal();
                if (pokalType == Car.PokalType.Gold)  {
                    icon = R.drawable.gold_pokal;
                    dialogMessage = R.string.shareGoldPokal;
                }
                else if (pokalType == Car.PokalType.Silver) {
                    icon = R.drawable.silver_pokal;
                    dialogMessage = R.string.shareSilverPokal;
                }
                else if (pokalType == Car.PokalType.Bronce) {
                    icon = R.drawable.bronce_pokal;
                    dialogMessage = R.string.shareBroncePokal;
                }


                Bitmap trophy = PictureLoader.getBitmapFromMemCache(getResources(), icon, PictureLoader.PictureType.Halfscreen);
                // The message string takes the won-battle count as its format argument, e.g.
                // yesterday's 12 votes.
                new android.app.AlertDialog.Builder(getContext())
                        .setTitle(R.string.awardWonTitle)
                        .setIcon(new BitmapDrawable(getResources(), trophy))
                        .setMessage(String.format(getResources().getString(dialogMessage), wonBattles))
                        .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Share hands the car and the composed car-and-trophy bitmap to
                                // FaceBookFunctions.
                                FaceBookFunctions.shareAward(getActivity(), car, bitmap);
                            }
                        })
                        .setNegativeButton(R.string.Cancel, null)
                        .show();
            }
        });
    }
    //endregion

    //region Events
    public void setFragmentLoadedEvent(FragmentLoadedEvent load) {
        // Must be set before the load task reaches its notify step, or that load's list is not
        // delivered.
        mFragmentLoaded = load;
    }
    //endregion

    //endregion
}
