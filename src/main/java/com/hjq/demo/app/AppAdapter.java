/*
 * Keeps the rows' data in a list and keeps the RecyclerView in step by sending the narrowest
 * change notice for each edit. setData stores the given list itself rather than a copy, so later
 * add and remove calls change the caller's list as well.
 */
package com.hjq.demo.app;

import android.content.Context;
import android.view.View;

import com.hjq.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items.
 */
public abstract class AppAdapter<T> extends BaseAdapter<AppAdapter<T>.AppViewHolder> {

    private List<T> mDataSet;

    public AppAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    public int getCount() {
        // Null data counts as zero rows.
        return mDataSet == null ? 0 : mDataSet.size();
    }

    public List<T> getData() {
        return mDataSet;
    }

    public void setData(List<T> data) {
        mDataSet = data;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mDataSet.get(position);
    }

    public void addData(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (mDataSet == null || mDataSet.isEmpty()) {
            // When nothing is shown yet, a copy of the new items replaces the data and the whole
            // list refreshes.
            setData(new ArrayList<>(data));
            return;
        }
        mDataSet.addAll(data);
        // For example, 5 rows plus 3 new items gives a size of 8, and the notice inserts 3 rows
        // starting at position 5.
        notifyItemRangeInserted(mDataSet.size() - data.size(), data.size());
    }

    public void clearData() {
        if (mDataSet == null || mDataSet.isEmpty()) {
            return;
        }
        mDataSet.clear();
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        addItem(getCount(), item);
    }

    public void addItem(int position, T item) {
        if (mDataSet == null) {
            mDataSet = new ArrayList<>();
        }
        mDataSet.add(position, item);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        // Requires data to be set already and 0 <= position < count.
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    public void removeItem(T item) {
        // Removes only the first item equal to the given one. With no data or no match, nothing
        // changes.
        int index = mDataSet == null ? -1 : mDataSet.indexOf(item);
        if (index != -1) {
            mDataSet.remove(index);
            notifyItemRemoved(index);
        }
    }

    public abstract class AppViewHolder extends BaseAdapter<AppAdapter<T>.AppViewHolder>.ViewHolder {

        public AppViewHolder(int id) {
            super(id);
        }

        public AppViewHolder(View itemView) {
            super(itemView);
        }
    }
}
