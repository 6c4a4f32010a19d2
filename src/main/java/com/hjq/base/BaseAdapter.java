/*
 * Connects RecyclerView rows to click listeners and gives holders the list and context they need.
 * The adapter remembers the RecyclerView it is attached to and passes it to every click callback,
 * and it hands binding to each holder's onBindView. Each holder wires its item view and child
 * views when it is built, reading the listeners registered at that moment. Listeners must
 * therefore be set before rows are created.
 */
package com.hjq.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter whose holders report item and child clicks to the listeners set here.
 */
public abstract class BaseAdapter<VH extends BaseAdapter<?>.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    public interface OnChildClickListener {
        void onChildClick(RecyclerView recyclerView, View childView, int position);
    }

    private final Context mContext;
    private RecyclerView mRecyclerView;
    private OnItemClickListener mItemClickListener;
    private SparseArray<OnChildClickListener> mChildClickListeners;

    public BaseAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getString(int id) {
        return mContext.getString(id);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept so holders can inflate against it and listeners receive it.
        // onDetachedFromRecyclerView sets it back to null.
        mRecyclerView = recyclerView;
        // Lists whose layout names no layout manager are laid out as a vertical list.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.onBindView(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnChildClickListener(int id, OnChildClickListener listener) {
        if (mChildClickListeners == null) {
            mChildClickListeners = new SparseArray<>();
        }
        mChildClickListeners.put(id, listener);
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(int id) {
            // Inflates against the attached RecyclerView without adding the row to it, so the row
            // keeps the layout params of its XML root.
            this(LayoutInflater.from(mContext).inflate(id, mRecyclerView, false));
        }

        public ViewHolder(View itemView) {
            super(itemView);
            // Only rows built after a listener is set get wired. Setting a listener later leaves
            // existing rows silent.
            if (mItemClickListener != null) {
                itemView.setOnClickListener(this);
            }
            if (mChildClickListeners != null) {
                for (int i = 0; i < mChildClickListeners.size(); i++) {
                    // Each registered child id is looked up in this row, and ids the row does not
                    // contain are skipped.
                    View child = findViewById(mChildClickListeners.keyAt(i));
                    if (child != null) {
                        child.setOnClickListener(this);
                    }
                }
            }
        }

        public abstract void onBindView(int position);

        public <V extends View> V findViewById(int id) {
            return itemView.findViewById(id);
        }

        @Override
        public void onClick(View view) {
            // Positions outside 0 to count minus 1, including a negative position, are ignored and
            // no listener is called.
            int position = getLayoutPosition();
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            if (view == itemView) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(mRecyclerView, view, position);
                }
                return;
            }
            // A child click is matched by the view's id, so every view in a row that shares that
            // id reports to the same listener.
            OnChildClickListener listener = mChildClickListeners == null ? null : mChildClickListeners.get(view.getId());
            if (listener != null) {
                listener.onChildClick(mRecyclerView, view, position);
            }
        }
    }
}
