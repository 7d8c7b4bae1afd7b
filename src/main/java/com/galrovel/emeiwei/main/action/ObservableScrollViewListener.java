package com.galrovel.emeiwei.main.action;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

/**
 * Scroll events a MenuFragment forwards to its host activity, with the list they came from.
 */
public interface ObservableScrollViewListener {

    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState, ObservableListView listView);
}
