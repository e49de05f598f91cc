package com.alrorel.carbattle.UI.CarSettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

/**
 * Wraps a spinner adapter with a first "nothing selected" row. Position 0 shows the
 * nothing-selected layout and holds no item; every other position is the wrapped adapter's
 * position - 1.
 */
public class CarSpinnerAdapter extends BaseAdapter {

    private static final String TAG = CarSpinnerAdapter.class.getSimpleName();
    private SpinnerAdapter mAdapter;
    private int mNothingSelectedLayout;
    private int mNothingSelectedDropdownLayout;
    private LayoutInflater mInflater;

    public CarSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout,
                             int nothingSelectedDropdownLayout, Context context) {
        mAdapter = adapter;
        mNothingSelectedLayout = nothingSelectedLayout;
        mNothingSelectedDropdownLayout = nothingSelectedDropdownLayout;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : mAdapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? -1 : mAdapter.getItemId(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are not handed on, since they may be the nothing-selected row.
        if (position == 0) {
            return mInflater.inflate(mNothingSelectedLayout, parent, false);
        }
        return mAdapter.getView(position - 1, null, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return mInflater.inflate(mNothingSelectedDropdownLayout, parent, false);
        }
        return mAdapter.getDropDownView(position - 1, null, parent);
    }
}
