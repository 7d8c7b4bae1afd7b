// Stand-in for the Baidu location SDK's BDLocation (a device/vendor service): a fix made by
// LocationClient from Android's last known location. It never has address text.
package com.baidu.location;

public class BDLocation {

    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    /** Latitude and longitude stay Double.MIN_VALUE when there is no fix. */
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private int locType = TypeNone;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    /** Always null: the stand-in has no address lookup. */
    public String getAddrStr() {
        return null;
    }

    /** Always null: the stand-in has no address lookup. */
    public String getLocationDescribe() {
        return null;
    }
}
