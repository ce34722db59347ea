// Stand-in for the AMap location SDK's result: a device fix (errorCode 0) with its Geocoder address, or an error.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

import static standin.location.DeviceLocation.text;

public class AMapLocation {
    private int errorCode;
    private String errorInfo = "success", country = "", address = "", province = "", cityCode = "";
    private double latitude, longitude;

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** cityCode holds the city name: Geocoder knows no AMap city codes. */
    AMapLocation(Location fix, Address a) {
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        if (a == null) return;
        country = text(a.getCountryName());
        address = text(a.getAddressLine(0));
        province = text(a.getAdminArea());
        cityCode = text(a.getLocality());
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getCountry() { return country; }
    public String getAddress() { return address; }
    public String getProvince() { return province; }
    public String getCityCode() { return cityCode; }
}
