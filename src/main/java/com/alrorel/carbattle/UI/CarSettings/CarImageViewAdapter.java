/*
 * Shows a car's pictures in a grid-style list, plus one extra cell at the end for adding a
 * picture. The constructor appends a template item, so the last adapter position is always drawn
 * as an AddPictureView and every earlier position as a CarView. AddPicture inserts before that
 * cell, and getItems returns the list without it. Click, long-click and delete listeners are
 * stored here and attached when cells are built. ShowDeleteButtons turns on the delete buttons for
 * all picture cells.
 */
package com.alrorel.carbattle.UI.CarSettings;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.alrorel.carbattle.BL.Amazon.Types.CarPic;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.Controls.AddPictureView;
import com.alrorel.carbattle.UI.Controls.CarView;

import java.util.ArrayList;
import java.util.List;

public class CarImageViewAdapter extends ArrayAdapter<CarPic> {

    private static final String TAG = CarImageViewAdapter.class.getSimpleName();
    /**
     * Same list the ArrayAdapter works on, so items added through add or insert show up here and
     * the template item sits at its end.
     */
    private List<CarPic> mList;
    private Context mContext;
    private View.OnClickListener mAddButtonPressedListener;
    private View.OnLongClickListener mPicLongClickedListener;
    private CarView.OnDeleteListener mDeleteCarViewPressedListener;
    private boolean showDeleteButtons = false;
    public CarImageViewAdapter(Context context, int resource, List<CarPic> objects) {
        super(context, resource, objects);
        mList = objects;
        // After this the count is pictures plus one. With 3 pictures the count is 4, and position
        // 3 is the add cell.
        add(CarPic.CreateCarPic("AddCarTemplate"));
        mContext = context;

    }

    public void AddPicture(CarPic carPic)
    {
        // Inserting at count minus one keeps the template last. With a count of 4 the new picture
        // goes to index 3 and the template moves to index 4.
        insert(carPic, getCount()-1);
    }

    public void ShowDeleteButtons()
    {
        showDeleteButtons = true;
        // Makes the list call getView again so visible cells pick up the flag. Nothing here sets
        // it back to false.
        notifyDataSetInvalidated();
    }

    public ArrayList<CarPic>getItems()
    {
        ArrayList<CarPic>retturnList = new ArrayList<>();
        // Stops one short to leave out the trailing template. With a size of 4 it copies indices 0
        // to 2.
        for(int i=0 ; i < mList.size()-1; i++)
        {
            retturnList.add(mList.get(i));
        }

        return retturnList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View returnedView = null;
        if (position == getCount() - 1) {
            // A recycled CarView cannot act as the add cell, so a new one is built. The click
            // listener is read only at this point.
            if (convertView == null || convertView instanceof CarView) {
                int carViewSize = (int) getContext().getResources().getDimension(R.dimen.carsettings_page_car_view_size);

                AddPictureView carPicture = new AddPictureView(mContext);

                carPicture.setLayoutParams(new AbsListView.LayoutParams(carViewSize, carViewSize));
                carPicture.setOnClickListener(mAddButtonPressedListener);
                returnedView = carPicture;
            } else {
                returnedView = convertView;
            }


        } else {

            Log.d(TAG, "Show picture " + position + " with id " + getItem(position).getId());


            CarView carPicture;

            // A null view or a recycled add cell needs a new CarView. Reused CarViews keep the
            // listeners they were given when they were built.
            if (convertView == null | convertView instanceof AddPictureView) {
                carPicture = new CarView(getContext());
                int carViewSize = (int) getContext().getResources().getDimension(R.dimen.carsettings_page_car_view_size);

                carPicture.setLayoutParams(new AbsListView.LayoutParams(carViewSize, carViewSize));
                carPicture.setGravity(Gravity.CENTER);
                carPicture.setOnLongClickListener(mPicLongClickedListener);

                carPicture.setOnDeleteClickedListener(mDeleteCarViewPressedListener);
            } else {

                carPicture = (CarView) convertView;
            }
            // Runs on every call, new or recycled, so the cell always shows the picture and
            // delete-button state for this position.
            carPicture.loadCarPic(getItem(position));
            carPicture.showDeleteButton(showDeleteButtons);
            returnedView = carPicture;
        }
        return returnedView;
    }

    /**
     * Stored listeners reach only cells built after this call, so set them before the list first
     * draws.
     */
    public void setOnAddButtonListener(View.OnClickListener onAddButtonListener) {
        mAddButtonPressedListener = onAddButtonListener;
    }

    public void setOnPicLongClickedListener(View.OnLongClickListener onLongClickListener) {
        mPicLongClickedListener = onLongClickListener;
    }

    public void setOnDeleteCarViewListener(CarView.OnDeleteListener onDeleteCarViewListener) {
        mDeleteCarViewPressedListener = onDeleteCarViewListener;
    }

}
