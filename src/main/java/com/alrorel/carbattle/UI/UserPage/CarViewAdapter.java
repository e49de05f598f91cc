/*
 * Grid adapter for a user's cars that ends with an extra "add car" tile. The constructor appends a
 * placeholder Car to the given list. getView draws the last position as an AddCarView wired to the
 * add listener, and every other position as a CarView whose click goes to the edit listener. Both
 * listeners are supplied from outside through the two setters.
 */
package com.alrorel.carbattle.UI.UserPage;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.Controls.AddCarView;
import com.alrorel.carbattle.UI.Controls.CarView;

import java.util.ArrayList;
import java.util.List;

public class CarViewAdapter extends ArrayAdapter<Car> {

    private static final String TAG = CarViewAdapter.class.getSimpleName();
    private List<Car> mList;
    private View.OnClickListener mAddButtonPressedListener;
    private View.OnClickListener mCarEditListener;
    private Context mContext;

    public CarViewAdapter(Context context, int resource, List<Car> objects ) {
        super(context, resource, objects);
        mList = objects;
        // ArrayAdapter adds to the list it was given, so this placeholder also ends up in mList
        // and the caller's list, making the count one more than the number of cars.
        add(new Car(""));
        mContext = context;
    }

    public ArrayList<Car> getItems() {
        // The cast needs the constructor to have been given an ArrayList; any other List type
        // throws ClassCastException here.
        return (ArrayList) mList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout view = null;

        if (position == getCount() - 1) {
            // A recycled CarView cannot show the add tile, so a view is only reused when it
            // already is an AddCarView; instanceof is false for null.
            if (convertView == null | convertView instanceof CarView) {
                int carViewSize = (int) getContext().getResources().getDimension(R.dimen.user_page_car_view_size);

                AddCarView addCarView = new AddCarView(mContext);
                view = addCarView;
                addCarView.setLayoutParams(new AbsListView.LayoutParams(carViewSize, carViewSize));
                // The listener is read when the tile is built, so setOnAddButtonListener must be
                // called before the grid first draws the tile.
                addCarView.setOnClickListener(mAddButtonPressedListener);
            }
            else
                view = (AddCarView) convertView;
        } else {
            final Car c = getItem(position);

            if (c == null) {
                return null;
            } else {

                Log.d(TAG, "Show picture " + position + " with id " + getItem(position).getId());

                CarView carView = null;
                if (convertView == null | convertView instanceof AddCarView ) {
                    carView = new CarView(mContext);
                    carView.setGravity(Gravity.CENTER);
                    carView.showName();

                    int carViewSize = (int) getContext().getResources().getDimension(R.dimen.user_page_car_view_size);
                    carView.setLayoutParams(new AbsListView.LayoutParams(carViewSize, carViewSize));

                    carView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mCarEditListener is read at click time, so a listener set after the
                            // view was built is still used.
                            mCarEditListener.onClick(v);
                        }
                    });
                }
                else
                    carView = (CarView)convertView;

                // Runs for new and recycled views alike, so a reused CarView is refilled with this
                // position's car.
                carView.loadCarPic(getItem(position), false);
                carView.showVotePokal(true);
                carView.showComment(true);
                view = carView;
            }
        }

        return view;
    }

    public void setOnAddButtonListener(View.OnClickListener onAddButtonListener) {
        mAddButtonPressedListener = onAddButtonListener;
    }

    public void setOnEditCarListener(View.OnClickListener onEditCarListener) {
        mCarEditListener = onEditCarListener;
    }
}
