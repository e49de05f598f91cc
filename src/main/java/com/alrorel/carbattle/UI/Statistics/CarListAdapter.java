package com.alrorel.carbattle.UI.Statistics;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alrorel.carbattle.BL.Amazon.Types.User;
import com.alrorel.carbattle.UI.Controls.CarListControl;

import java.util.List;

/**
 * One CarListControl row per ranked car; the current user's cars are marked.
 */
public class CarListAdapter extends ArrayAdapter<StatisticFragment.CarPositionItem> {

    private static final String TAG = CarListAdapter.class.getSimpleName();
    private User mCurrentUser;

    public CarListAdapter(Context context, List<StatisticFragment.CarPositionItem> items, User currentUser) {
        super(context, 0, items);
        mCurrentUser = currentUser;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarListControl carListControl = convertView instanceof CarListControl
                ? (CarListControl) convertView : new CarListControl(getContext());
        StatisticFragment.CarPositionItem item = getItem(position);
        carListControl.init(item.getCar(), item.getPosition(), mCurrentUser);
        return carListControl;
    }
}
