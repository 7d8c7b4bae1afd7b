// Stand-in for the Baidu location SDK's LocationClient (a device/vendor service): start()
// answers the registered listeners once, on the main looper, with Android's last known GPS fix
// (TypeGpsLocation), else network fix (TypeNetWorkLocation), else TypeCriteriaException (also
// when the location permission is missing). Coordinates are passed on as Android gives them;
// no address text.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Answers once (posted to the main looper) unless stop() comes first; a second start while started does nothing. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = lastKnown();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation lastKnown() {
        BDLocation result = new BDLocation();
        result.setLocType(BDLocation.TypeCriteriaException);
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return result;
            }
            Location fix = lastKnown(lm, LocationManager.GPS_PROVIDER);
            int type = BDLocation.TypeGpsLocation;
            if (fix == null) {
                fix = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
                type = BDLocation.TypeNetWorkLocation;
            }
            if (fix != null) {
                result.setLatitude(fix.getLatitude());
                result.setLongitude(fix.getLongitude());
                result.setLocType(type);
            }
        } catch (SecurityException e) {
            // no location permission: a failed fix
        }
        return result;
    }

    private static Location lastKnown(LocationManager lm, String provider) {
        try {
            return lm.getLastKnownLocation(provider);
        } catch (IllegalArgumentException e) {
            return null; // the device has no such provider
        }
    }
}
