/*
 * setTitle installs the toolbar, adds a spacer header to a list, and registers the activity as the
 * scroll callback. At the end of each gesture, onUpOrCancelMotionEvent slides toolbarLayout up by
 * its own height or back to 0. toolbarShown ensures each direction animates only once.
 */
package com.galrovel.emeiwei.base.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.base.utils.ViewType;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.Scrollable;

/**
 * Activity whose toolbar (R.id.toolbar inside toolbarLayout) sits over a scrolling view and hides
 * while the content is scrolled up. The theme must have no window action bar.
 */
public class BaseActivity extends AppCompatActivity implements ObservableScrollViewCallbacks {

    /**
     * Null until setTitle runs; the gesture callback returns early while it is null.
     */
    private LinearLayout toolbarLayout;

    /**
     * Starts true. It is checked before animating, so repeated gestures in one direction start no
     * new animation.
     */
    private boolean toolbarShown = true;

    /**
     * Puts up the toolbar with title and home-up, and follows the scrolling of scrollable (an
     * ObservableListView or ObservableScrollView). A LISTVIEW gets one empty header row of the
     * toolbar's height, so list positions start at 1.
     */
    public void setTitle(ViewType type, View scrollable, LinearLayout toolbarLayout, String title) {
        this.toolbarLayout = toolbarLayout;
        Toolbar toolbar = (Toolbar) toolbarLayout.findViewById(R.id.toolbar);
        // Without an R.id.toolbar the action bar comes from the theme; with a no-action-bar theme
        // it is null and the title is skipped.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The spacer is added only when the type says LISTVIEW and the view really is a ListView.
        // It is not selectable, so taps on it do nothing.
        if (type == ViewType.LISTVIEW && scrollable instanceof ListView) {
            View header = new View(this);
            header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    toolbarHeight(toolbar)));
            ((ListView) scrollable).addHeaderView(header, null, false);
        }
        // Only Scrollable views report gestures; any other view leaves the toolbar fixed.
        if (scrollable instanceof Scrollable) {
            ((Scrollable) scrollable).setScrollViewCallbacks(this);
        }
    }

    private int toolbarHeight(Toolbar toolbar) {
        // Only an explicit positive height counts; wrap_content and match_parent are negative and
        // fall through.
        if (toolbar != null && toolbar.getLayoutParams() != null && toolbar.getLayoutParams().height > 0) {
            return toolbar.getLayoutParams().height;
        }
        // Fallback of 56dp, for example 112 px at density 2.0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (toolbarLayout == null) {
            return;
        }
        if (scrollState == ScrollState.UP && toolbarShown) {
            toolbarShown = false;
            // A 112 px tall layout moves to -112, fully above its top edge, in 200 ms.
            toolbarLayout.animate().translationY(-toolbarLayout.getHeight()).setDuration(200).start();
        } else if (scrollState == ScrollState.DOWN && !toolbarShown) {
            toolbarShown = true;
            toolbarLayout.animate().translationY(0).setDuration(200).start();
        }
    }
}
