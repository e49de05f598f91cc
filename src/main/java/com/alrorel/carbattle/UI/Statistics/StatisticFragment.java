/*
 * Ranking screen that lists cars in their sorted order. onCreateView hands mTaskFactory a task
 * that reads all cars, sorts them and keeps the top ten plus every car owned by the signed-in
 * user. The task then attaches each kept car's owner and sets the list adapter on the UI thread.
 * The header background is loaded separately through findViewsById and initEventsAndControls.
 */
package com.alrorel.carbattle.UI.Statistics;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.BL.PictureLoader;
import com.alrorel.carbattle.BL.Threading.ExecutionTask;
import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.BaseFragment;
import com.alrorel.carbattle.UI.IFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatisticFragment extends BaseFragment implements IFragment {

    private static final String TAG = StatisticFragment.class.getSimpleName();

    //region Variablen

    //region Controls
    ListView mCarListView;
    ImageView mHeaderBackground;
    //endregion

    //endregion

    //region Constructors
    public static StatisticFragment CreateFragment(){
        // The bundle is empty; it only gives the fragment an arguments object.
        StatisticFragment fragment = new StatisticFragment();
        Bundle bundle = new Bundle(); //Used to pass variables to the fragment
        fragment.setArguments(bundle); //When passing variables

        return fragment;
    }
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView called");
        View view = inflater.inflate(R.layout.fragment_statistic_page, container, false);

        // Assigned before the task is handed off, so the runnable that sets the adapter finds the
        // list view.
        this.mCarListView = (ListView)view.findViewById(R.id.fragment_statistic_list);

        mTaskFactory.execute(new ExecutionTask() {
            @Override
            public void execute() {
                // Kept here: getActivity() returns null once the user has left this screen.
                final MainActivity activity = (MainActivity) getActivity();
                if (activity == null) {
                    return;
                }
                Log.d(TAG, "getCars called");
                List<Car> cars = activity.ManagerCollection.CarManager.getCars();
                Log.d(TAG, cars.size() + " cars found");

                ArrayList<Car> carList = new ArrayList<Car>();
                // Copied into a new list so the sort works on a list separate from the one
                // CarManager returned.
                carList.addAll(cars);

                // Uses Car's own ordering; index 0 of the result is rank 1.
                Collections.sort(carList);

                final ArrayList<CarPositionItem> carPositionList = new ArrayList<CarPositionItem>();
                for (int i = 0; i <= carList.size()-1; i++) {
                    Car tempCar = carList.get(i);
                    // Rank is index plus one. With 15 sorted cars and the user's car at index 12,
                    // the list holds ranks 1 to 10 and 13. A user's car inside the top ten is
                    // added once, since the first test already passes.
                    if (i < 10 || tempCar.getUserId().equals(MainActivity.user.getId()))
                        carPositionList.add(new CarPositionItem(tempCar, i+1));
                }

                // Each kept car gets its owner looked up by user id, one call per item.
                for (CarPositionItem carPositionItem : carPositionList)
                    carPositionItem.getCar().setUser(activity.ManagerCollection.UserManager.getUserById(carPositionItem.getCar().getUserId()));

                final CarListAdapter adapter = new CarListAdapter(activity, carPositionList, MainActivity.user);
                // The adapter is set through runOnUiThread because a list view may only be changed
                // on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCarListView.setAdapter(adapter);
                    }
                });

            }
        });

        this.findViewsById(view);
        this.initEventsAndControls();

        return view;
    }

    @Override
    public void findViewsById(View v) {
        super.findViewsById(v);
        this.mHeaderBackground = (ImageView)v.findViewById(R.id.statisticHeaderBackground);
    }

    @Override
    public void initEventsAndControls() {
        super.initEventsAndControls();

        PictureLoader.displayImage(this.getResources(), mHeaderBackground, R.drawable.statisticitem, PictureLoader.PictureType.Thumbnail);
    }

    public class CarPositionItem  {
        /**
         * -1 is only the field default; the constructor always sets the 1-based rank.
         */
        private int mPosition = -1;
        private Car mCar;

        public CarPositionItem(Car c, int position) {
            mCar = c;
            mPosition = position;
        }

        public int getPosition() { return mPosition; }
        public Car getCar() { return mCar; }
    }
}
