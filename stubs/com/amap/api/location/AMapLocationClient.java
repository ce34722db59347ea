// Stand-in for the AMap location SDK's client: reports the device's LocationManager fixes every option
// interval, or an AMapLocation with a non-zero errorCode when no provider exists or permission is missing.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import standin.location.DeviceLocation;

public class AMapLocationClient {
    private static boolean privacyShown, privacyAgreed;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final DeviceLocation device;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public AMapLocationClient(Context context) {
        if (!privacyShown || !privacyAgreed) throw new IllegalStateException("AMap privacy not shown/agreed");
        device = new DeviceLocation(context.getApplicationContext()) {
            @Override protected void onFix(Location fix, Address address) { deliver(new AMapLocation(fix, address)); }
        };
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        // Only the option's interval and need-address setting are read here, so once-location has
        // no effect, whereas AMap stops after a single fix when it is set.
        int code = device.request(option.getInterval(), true, option.isNeedAddress());
        if (code != 0) {
            AMapLocation error = new AMapLocation(code, code == DeviceLocation.NO_PERMISSION
                    ? "location permission missing" : "no location provider");
            main.post(() -> deliver(error));
        }
    }

    public void stopLocation() {
        device.stop();
        main.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(AMapLocation location) {
        if (listener != null) listener.onLocationChanged(location);
    }
}
