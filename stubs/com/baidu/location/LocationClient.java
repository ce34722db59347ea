// Stand-in for the Baidu location SDK's client: from start to stop, hands each fix of the device's
// LocationManager (about one a second) to the registered listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.location.DeviceLocation;

public class LocationClient {
    private static boolean agreed;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final DeviceLocation device;
    private LocationClientOption option = new LocationClientOption();

    public static void setAgreePrivacy(boolean agree) {
        agreed = agree;
    }

    public LocationClient(Context context) {
        if (!agreed) throw new IllegalStateException("Baidu privacy not agreed");
        device = new DeviceLocation(context.getApplicationContext()) {
            @Override protected void onFix(Location fix, Address address) {
                BDLocation location = new BDLocation(fix, address, option.needDescribe);
                for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(location);
            }
        };
    }

    public LocationClientOption getLocOption() { return option; }
    public void setLocOption(LocationClientOption option) { if (option != null) this.option = option; }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        // Always asks for a fix every second and drops the result code of request, so a missing
        // permission or provider never reaches the listeners. The Baidu SDK locates only once
        // unless a scan span is set, and it reports failures through the BDLocation it delivers.
        device.request(1000, option.openGps, option.needAddress || option.needDescribe);
    }

    public void stop() {
        device.stop();
    }
}
