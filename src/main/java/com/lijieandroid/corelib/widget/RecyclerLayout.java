/*
 * List widget built from a SmartRefreshLayout with a WrapRecyclerView as its content, and both are
 * exposed for direct use. Most methods pass straight through. setOnLoadMore adds the current item
 * count to the load-more callback, and the finish methods end the refresh or load-more that the
 * refresh layout started. Items, binders and headers live in the WrapRecyclerView, so its rules on
 * layout managers and redrawing apply here too.
 */
package com.lijieandroid.corelib.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A list with pull-to-refresh and load-more: a SmartRefreshLayout around a WrapRecyclerView
 * (headers, then the MultiTypeAdapter items). The default layout manager is linear.
 */
public class RecyclerLayout extends FrameLayout {

    /**
     * Load more was asked; itemCount is the number of items shown so far.
     */
    public interface OnLoadMore {
        /**
         * itemCount counts items only, not headers: with 20 items shown it is 20, whatever the
         * header count.
         */
        void onLoadMore(@NonNull RefreshLayout refreshLayout, int itemCount);
    }

    private final SmartRefreshLayout refreshLayout;
    private final WrapRecyclerView recycleView;

    public RecyclerLayout(@NonNull Context context) {
        this(context, null);
    }

    public RecyclerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshLayout = new SmartRefreshLayout(context);
        recycleView = new WrapRecyclerView(context);
        // Clears any empty view made by WrapRecyclerView.setDefaultEmptyLayoutCreator, so an empty
        // list shows nothing until setEmptyView is called on getRecycleView().
        recycleView.setEmptyView(null);
        // The recycler view becomes the refresh layout's content view.
        refreshLayout.addView(recycleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @NonNull
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @NonNull
    public WrapRecyclerView getRecycleView() {
        return recycleView;
    }

    @Nullable
    public RecyclerView.LayoutManager getLayoutManager() {
        return recycleView.getLayoutManager();
    }

    public void setLayoutManager(@Nullable RecyclerView.LayoutManager layoutManager) {
        // A GridLayoutManager gets WrapRecyclerView's span lookup here, so set its own lookup
        // before passing it in.
        recycleView.setLayoutManager(layoutManager);
    }

    public <T> void register(@NonNull Class<? extends T> clazz, @NonNull ItemViewBinder<T, ?> binder) {
        recycleView.register(clazz, binder);
    }

    @NonNull
    public List<?> getItems() {
        return recycleView.getItems();
    }

    /**
     * Shows these items (the list is kept, not copied).
     */
    public void setItems(@NonNull List<?> items) {
        // After changing the list in place, pass it again: this redraws every row.
        recycleView.setItems(items);
    }

    public void addHeader(@NonNull View view) {
        recycleView.addHeader(view);
    }

    public void setOnRefresh(@Nullable OnRefreshListener listener) {
        refreshLayout.setOnRefreshListener(listener);
    }

    public void setOnLoadMore(@Nullable final OnLoadMore listener) {
        // The size is read each time load more fires, not when the listener is set.
        refreshLayout.setOnLoadMoreListener(listener == null ? null
                : layout -> listener.onLoadMore(layout, recycleView.getItems().size()));
    }

    /**
     * Shows the refresh header and calls the refresh listener (the one set when it fires).
     */
    public void autoRefresh() {
        // Fires the listener set at that moment, so set it before calling.
        refreshLayout.autoRefresh();
    }

    public void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    public void finishRefresh(boolean success) {
        refreshLayout.finishRefresh(success);
    }

    public void finishLoadMore() {
        refreshLayout.finishLoadMore();
    }

    public void finishLoadMore(boolean success) {
        refreshLayout.finishLoadMore(success);
    }

    public void finishLoadMore(boolean success, boolean noMoreData) {
        // The leading 0 is the delay, so loading ends at once. noMoreData true tells the refresh
        // layout there is nothing more to load.
        refreshLayout.finishLoadMore(0, success, noMoreData);
    }
}
