/*
 * Builds an order string from subject, body and amount, runs the payment SDK's blocking calls on a
 * new thread, and posts the outcome to the listener through a Handler on the main looper, tagged
 * with the caller's requestCode. resultStatus extracts the status code from the SDK's result
 * string so that a callback can be chosen. A single lazily created instance is shared.
 */
package com.galrovel.emeiwei.order.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.galrovel.emeiwei.base.utils.LogControl;

import java.util.Locale;

/**
 * Pays through Alipay's PayTask on a worker thread and reports the answer on the main thread:
 * no account -> onCheckedFail, 9000 -> onPaySuccess, 8000 -> onPayWaiting, else onPayFail.
 */
public class PayRequest {

    private static PayRequest instance;

    public static synchronized PayRequest getInstance() {
        if (instance == null) {
            instance = new PayRequest();
        }
        return instance;
    }

    public void pay(final int requestCode, final Activity activity, String body, String detail,
                    float amount, final OnPayListener listener) {
        // The amount is fixed to two decimals with the US locale, so the separator is always a
        // dot: 12.5f gives total_fee="12.50".
        final String orderInfo = "subject=\"" + body + "\"&body=\"" + detail + "\"&total_fee=\""
                + String.format(Locale.US, "%.2f", amount) + "\"";
        // Bound to the main looper, so the listener runs on the UI thread whichever thread pay is
        // called from.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask task = new PayTask(activity);
                // Returns before paying, so onCheckedFail is the only callback in that case.
                if (!task.checkAccountIfExist()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCheckedFail(requestCode);
                        }
                    });
                    return;
                }
                // Blocks this worker thread until the payment flow ends. A null or malformed
                // result gives a null status, which falls through to onPayFail.
                final String status = resultStatus(task.pay(orderInfo, true));
                LogControl.showD("pay resultStatus=" + status);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(status)) {
                            listener.onPaySuccess(requestCode);
                        } else if ("8000".equals(status)) {
                            listener.onPayWaiting(requestCode);
                        } else {
                            listener.onPayFail(requestCode);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The value of resultStatus in "resultStatus={9000};memo={...};result={...}", or null.
     */
    static String resultStatus(String result) {
        if (result == null) {
            return null;
        }
        String key = "resultStatus={";
        int start = result.indexOf(key);
        if (start < 0) {
            return null;
        }
        // Worked trace: for "resultStatus={9000};memo={}", start moves past "{" and end stops at
        // the next "}", which gives "9000". An empty pair gives "".
        start += key.length();
        int end = result.indexOf('}', start);
        return end < 0 ? null : result.substring(start, end);
    }
}
