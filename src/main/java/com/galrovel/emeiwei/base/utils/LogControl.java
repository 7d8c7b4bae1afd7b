package com.galrovel.emeiwei.base.utils;

import android.util.Log;

/**
 * Debug logging that can be switched off in one place.
 */
public class LogControl {

    public static boolean DEBUG = true;

    private static final String TAG = "EMeiWei";

    public static void showD(String msg) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
