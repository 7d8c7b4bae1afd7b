// Stand-in for the Baidu location SDK's listener (a device/vendor service): receives the fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
