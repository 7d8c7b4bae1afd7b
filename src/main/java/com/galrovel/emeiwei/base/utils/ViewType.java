package com.galrovel.emeiwei.base.utils;

/**
 * The kind of scrolling view passed to BaseActivity.setTitle.
 */
public enum ViewType {
    LISTVIEW,
    SCROLLVIEW
}
