// Stand-in for the Baidu location SDK's result: a device fix with its Geocoder address (no gcj02 shift).
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import static standin.location.DeviceLocation.text;

public class BDLocation {
    private final double latitude, longitude;
    private final int locType;
    private String addrStr = "", locationDescribe = "", province = "", cityCode = "";

    /** locType 61 is a GPS fix, 161 a network fix; cityCode holds the city name (Geocoder has no codes). */
    BDLocation(Location fix, Address a, boolean describe) {
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 61 : 161;
        if (a == null) return;
        addrStr = text(a.getAddressLine(0));
        if (describe) locationDescribe = text(a.getFeatureName());
        province = text(a.getAdminArea());
        cityCode = text(a.getLocality());
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public int getLocType() { return locType; }
    public String getAddrStr() { return addrStr; }
    public String getLocationDescribe() { return locationDescribe; }
    public String getProvince() { return province; }
    public String getCityCode() { return cityCode; }
}
