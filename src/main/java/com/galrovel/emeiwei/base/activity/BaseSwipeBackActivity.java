/*
 * onPostCreate runs after the subclass's onCreate has set its content, so the theme's action bar
 * exists by then; a null one is skipped.
 */
package com.galrovel.emeiwei.base.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Activity with the theme's action bar showing home-up; home finishes unless a subclass handles it.
 */
public class BaseSwipeBackActivity extends AppCompatActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Any other item goes to the normal menu handling.
        return super.onOptionsItemSelected(item);
    }
}
