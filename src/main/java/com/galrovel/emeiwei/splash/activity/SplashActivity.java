/*
 * Splash screen that starts the shared location client, fires parallel network requests and moves
 * on to MainActivity. One request fetches an ad URL through SplashAction, downloads the image to
 * the external cache, shows it and fades out the default image no earlier than two seconds after
 * entry. Another saves the goods-type menu reply to a file and then, on success or failure, opens
 * MainActivity no earlier than five seconds after entry. Both delays are measured from inTime, set
 * once in init. Startup also drops the local order table, stores whether Sina platform info is
 * available, and refreshes a saved token.
 */
package com.galrovel.emeiwei.splash.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrovel.emeiwei.base.utils.Constant;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.base.EMeiWeiApplication;
import com.galrovel.emeiwei.base.http.OnRefreshTokenListener;
import com.galrovel.emeiwei.base.http.RefreshTokenRequest;
import com.galrovel.emeiwei.base.utils.DateUtils;
import com.galrovel.emeiwei.base.utils.LogControl;
import com.galrovel.emeiwei.base.utils.SDcardUtil;
import com.galrovel.emeiwei.base.utils.SharePreferenceUtil;
import com.galrovel.emeiwei.login.pojo.TokenEntity;
import com.galrovel.emeiwei.main.activity.MainActivity;
import com.galrovel.emeiwei.order.pojo.OrderDetailsEntity;
import com.galrovel.emeiwei.order.utils.OrderDbUtil;
import com.galrovel.emeiwei.splash.action.SplashAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.util.Map;

/**
 * Serves as the listener for the token refresh begun in refreshToken; its callbacks only ignore or
 * log the outcome.
 */
public class SplashActivity extends Activity implements OnRefreshTokenListener {

    @ViewInject(R.id.splash_image)
    private ImageView imageView;
    @ViewInject(R.id.default_img)
    private ImageView defaultImg;
    SplashAction action;
    private Context context;
    private int jumpFlag = 3002;
    SharePreferenceUtil util;
    private static final String KEY_IS_FIRST_IN = "is_first_in";
    /**
     * Entry timestamp; the ad fade delay and the main-screen delay are both measured from it.
     */
    private String inTime;
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread; kept
     * as a field so onDestroy can cancel the pending jump.
     */
    Handler handler = new Handler();
    Runnable runnable;

    /*------------地图变量------------*/
    public LocationClient mLocationClient;
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor = "gcj02";

    /**
     * Used only in init to query Sina platform info.
     */
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Fills the @ViewInject image fields, which the download callback later uses.
        ViewUtils.inject(this);
        initLocation();
        init();
        // Must follow init, which creates util; refreshToken reads the saved token through it.
        refreshToken();
    }

    private void init() {
        context = this;
        action = new SplashAction();
        util=new SharePreferenceUtil(this);
        // Set before the requests below start, because their callbacks read it.
        inTime = DateUtils.getCurrentTime();

        getAd();
        getDatas();

        //删除本地订单表
        try {
            // Drops the order table on each launch; a DbException is printed and startup
            // continues.
            OrderDbUtil.getInstance().getOrderDb(this).dropTable(OrderDetailsEntity.class);
        } catch (DbException e) {
            e.printStackTrace();
        }


        mController.getPlatformInfo(this, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                // The flag is true only for status 200 with non-null info; anything else stores
                // false.
                if (status == 200 && info != null) {
                    util.setBoolen("SINA", true);
                } else {
                    util.setBoolen("SINA", false);
                }
            }
        });


    }

    /*---------刷新token------------*/
    private void refreshToken() {
        //刷新token
        TokenEntity entity=util.getTokenEntity(this);
        // Refreshes only when a token was saved earlier; requestCode 0 comes back in onSucess or
        // onFail.
        if(entity!=null){
            LogControl.showD("开始刷新token");
            RefreshTokenRequest.getInstance().requestRefresh(0,this,util,entity.getRefresh_token(),this);
        }
    }

    /*----------地图---------*/
    private void initLocation() {
        // The client belongs to the application; it is started here and stopped in onStop.
        mLocationClient = ((EMeiWeiApplication)getApplication()).mLocationClient;
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);//设置定位模式：高精度
        option.setCoorType(tempcoor);//设置返回的定位结果坐标系
        int span=1000;
        // With a 1000 ms span the client keeps reporting every second until stopped.
        option.setScanSpan(span);//定位请求间隔，单位ms
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//gps有效时输出GPS结果
        option.setIgnoreKillProcess(true);//stop时不杀死定位进程
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /*----------获取最新的广告---------*/
    private void getAd(){
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, Constant.HOST + "/api/v1/ad/Splash",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Null when resultCode is not "0" or the reply cannot be parsed; then no
                        // image is downloaded.
                        String url = action.getUrl(responseInfo.result);
                        if (url != null) {
                            download(url);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogControl.showD("error------>"+error.toString());
                    }
                });
    }

    /*---------下载图片----------*/
    public void download(String url){
        HttpUtils http = new HttpUtils();
        http.download(url,getExternalCacheDir()+"/ad.png" , true, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Decodes the image again from the same cache path the download wrote to.
                imageView.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(getExternalCacheDir()+"/ad.png")));
                // diffent is multiplied by 1000 for a millisecond delay, so it is taken as
                // seconds; e.g. 1 second after entry gives (2 - 1) * 1000 = 1000 ms before the
                // fade.
                Long diffent = DateUtils.getTimeDifference(DateUtils.getCurrentTime(), inTime);
                if (diffent < 2) {
                    // A fresh Handler, not the field, so onDestroy does not cancel this fade.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation mAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.alpha_out_anim);
                            defaultImg.startAnimation(mAnimation);
                        }
                    }, (2 - diffent) * 1000);
                } else {
                    Animation mAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.alpha_out_anim);
                    defaultImg.startAnimation(mAnimation);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /*----------获取顶部菜单数据---------*/
    private void getDatas() {
        String url = Constant.HOST + "/api/v1/Dictionary?groupName=GoodsType";
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The menu reply is kept in menu.txt, presumably so it can be read later without
                // fetching again.
                SDcardUtil.saveFile(context, "menu.txt", responseInfo.result);
                judgeDiffent();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogControl.showD("顶部菜单error————————>" + msg);
                // A failed menu request still moves on to the main screen.
                judgeDiffent();
            }
        });
    }

    private void judgeDiffent() {
        // Example: 3 seconds after entry the jump waits (5 - 3) * 1000 = 2000 ms; at 5 seconds or
        // more it happens at once.
        Long diffent = DateUtils.getTimeDifference(DateUtils.getCurrentTime(), inTime);
        if (diffent < 5) {
            // Stored in the field so onDestroy can remove it if the splash is destroyed first.
            runnable = new Runnable() {
                @Override
                public void run() {
                    context.startActivity(new Intent().setClass(context, MainActivity.class));
                    // Finishing removes the splash from the back stack.
                    finish();
                }
            };
            handler.postDelayed(runnable, (5 - diffent) * 1000);
        } else {
            context.startActivity(new Intent().setClass(context, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onSucess(int requestCode, String result) {
    }

    @Override
    public void onFail(int requestCode, String errorMsg) {
        // A failed refresh is only logged; startup continues regardless.
        LogControl.showD("refreshToken error----->" + errorMsg);
    }

    @Override
    protected void onStop() {
        // Stops the repeating location updates once the splash is no longer visible.
        mLocationClient.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending jump so MainActivity is not started after the splash is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
