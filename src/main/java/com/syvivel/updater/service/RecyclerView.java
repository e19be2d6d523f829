/*
 * Extends RecyclerView so it can switch between itself and an optional empty view based on the
 * adapter's item count. setAdapter moves one shared observer from the old adapter to the new one,
 * so change, insert and remove notifications recheck the count. setAdapter and setEmptyView also
 * check immediately. Once both are set, exactly one of the two views is visible.
 */
package com.syvivel.updater.service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    private View mEmptyView;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing until both an empty view and an adapter exist. For example, 0 items shows the
     * empty view and hides the list, while 3 items does the reverse.
     */
    private void checkIfEmpty() {
        if (mEmptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            mEmptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Range change and move notifications keep the item count the same, so they are left to the
     * base class's empty handlers.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }

    };

    @Override
    public void setAdapter(androidx.recyclerview.widget.RecyclerView.Adapter adapter) {
        // The observer is removed from the old adapter first so its later notifications no longer
        // toggle this view's visibility.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.mEmptyView = emptyView;
        checkIfEmpty();
    }
}
