// Stand-in for the old Umeng social SDK's UMSocialService (a sign-in service): no account is
// ever authorised. Every answer is posted on the main looper: getPlatformInfo -> onStart, then
// onComplete(-101, null); doOauthVerify -> onStart, then onError; deleteOauth -> onStart, then
// onComplete(200, entity).
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class UMSocialService {

    /** Status given by getPlatformInfo: not authorised. */
    public static final int STATUS_NOT_AUTHORISED = -101;

    private final String descriptor;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform,
                                final SocializeListeners.UMDataListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(STATUS_NOT_AUTHORISED, null);
            }
        });
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
                              final SocializeListeners.UMAuthListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(new SocializeException("no " + platform + " sign-in in this build ("
                        + descriptor + ")"), platform);
            }
        });
    }

    public void deleteOauth(Context context, SHARE_MEDIA platform,
                            final SocializeListeners.SocializeClientListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(200, new SocializeEntity());
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
