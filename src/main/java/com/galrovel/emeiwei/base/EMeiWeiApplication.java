/*
 * Sets up shared services when the app process starts. It keeps a static reference to itself,
 * configures the image loader and creates the SharePreferenceUtil that activities read through
 * util. It also registers a location listener on a LocationClient. When a fix arrives, the
 * listener keeps the coordinates in fields and, for GPS or network fixes, saves them with an
 * address string and a success flag to preferences. It then stops the client.
 */
package com.galrovel.emeiwei.base;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.galrovel.emeiwei.base.utils.LogControl;
import com.galrovel.emeiwei.base.utils.SharePreferenceUtil;
import com.galrovel.emeiwei.city.pojo.CitysAndKitchens;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class EMeiWeiApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null until the application has been created.
     */
    private static EMeiWeiApplication sInstance;
    public SharePreferenceUtil util;
    private CitysAndKitchens citysAndKitchens;
    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    public Vibrator mVibrator;

    /**
     * These fields are updated on every callback, including failed fixes, while the preference
     * keys change only on success.
     */
    public double latitude;
    public double lontitude;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored first, so getInstance already works during the setup steps that
        // follow.
        sInstance = EMeiWeiApplication.this;
        initImageLoader();
        util = new SharePreferenceUtil(getApplicationContext());

        /***
         * 定位
         */
        mLocationClient = new LocationClient(getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        // Registering requests no fix by itself; the listener runs only after the client is
        // started.
        mLocationClient.registerLocationListener(mMyLocationListener);    //注册监听函数
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }


    public static synchronized EMeiWeiApplication getInstance() {
        return sInstance;
    }

    private void initImageLoader() {
        // Cached images go to an app-owned directory under the relative path "EMeiWei/Cache".
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "EMeiWei/Cache");

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.threadPriority(3);
        config.threadPoolSize(5);
        config.denyCacheImageMultipleSizesInMemory();
        // The memory cache limit is 2 * 1024 * 1024 = 2,097,152 bytes, and its eviction picks the
        // least used images first.
        config.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024));
        config.memoryCacheSize(3 * 1024 * 1024);
        // The disk cache is given 50 * 1024 * 1024 = 52,428,800 bytes and at most 100 files.
        config.diskCacheSize(50 * 1024 * 1024);
        config.diskCacheFileCount(100);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // LIFO loads the most recently requested images first, which favours rows that just
        // scrolled into view.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.diskCache(new UnlimitedDiskCache(cacheDir));
        config.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        // Connection timeout is 10 seconds and read timeout 45 seconds, both given in
        // milliseconds.
        config.imageDownloader(new BaseImageDownloader(this, 10 * 1000, 45 * 1000));
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * 实现实位回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The coordinates are stored before the fix type is checked, so a failed fix still
            // overwrites latitude and lontitude.
            setLocation(location.getLatitude(), location.getLongitude());
            LogControl.showD("LocType->" + location.getLocType());
            // Only GPS and network fix types count as success; every other type sets locaton_state
            // to false.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                util.setString("longitude", String.valueOf(location.getLongitude()));
                util.setString("latitude", String.valueOf(location.getLatitude()));
                util.setBoolen("locaton_state", true);
                // The address falls back from the full address to the location description, and
                // then to an empty string, so "addr" is always rewritten on success.
                if (location.getAddrStr() != null) {
                    util.setString("addr", location.getAddrStr());
                } else if (location.getLocationDescribe() != null) {
                    util.setString("addr", location.getLocationDescribe());

                } else {
                    util.setString("addr", "");
                }
            } else {
                // On failure the saved longitude, latitude and addr values from an earlier success
                // are left in place.
                util.setBoolen("locaton_state", false);
            }
            // Stopping after the first callback means each start of the client yields one fix.
            mLocationClient.stop();
        }
    }

    /**
     * The longtitude argument is stored in the lontitude field that getLontitude returns.
     */
    public void setLocation(double latitude, double longtitude) {
        this.latitude = latitude;
        this.lontitude = longtitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLontitude() {
        return this.lontitude;
    }
}
