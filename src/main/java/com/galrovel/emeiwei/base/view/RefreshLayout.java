package com.galrovel.emeiwei.base.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * SwipeRefreshLayout that also asks for more (OnLoadListener.onLoad) when its list is scrolled to
 * the last row. It asks once, until setLoading(false); after a load that added nothing it asks
 * again only when the user scrolls again.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    private AbsListView listView;

    private OnLoadListener onLoadListener;

    private boolean loading = false;

    /** Row count when onLoad was last called; -1 after the user scrolls. */
    private int loadedCount = -1;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (listView == null) {
            listView = findList(this);
            if (listView != null) {
                listView.setOnScrollListener(this);
            }
        }
    }

    private static AbsListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsListView) {
                return (AbsListView) child;
            }
            if (child instanceof ViewGroup) {
                AbsListView found = findList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The list may sit deeper than the direct child, so ask it whether it can scroll up.
     */
    @Override
    public boolean canChildScrollUp() {
        if (listView != null) {
            return ViewCompat.canScrollVertically(listView, -1);
        }
        return super.canChildScrollUp();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            loadedCount = -1;
        }
        checkLoad(view);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        checkLoad(view);
    }

    /**
     * Loads when the list has been scrolled away from its top and shows its last row.
     */
    private void checkLoad(AbsListView view) {
        int count = view.getCount();
        if (onLoadListener != null && !loading && !isRefreshing() && count > 0
                && count != loadedCount && view.getFirstVisiblePosition() > 0
                && view.getLastVisiblePosition() == count - 1) {
            loadedCount = count;
            loading = true;
            onLoadListener.onLoad();
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
