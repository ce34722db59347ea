// Stand-in for the AMap location SDK's options; the device stand-in uses interval and isNeedAddress.
package com.amap.api.location;

public class AMapLocationClientOption {
    /**
     * Each enum here holds a single constant, whereas AMap's mode enum also offers Battery_Saving
     * and Device_Sensors.
     */
    public enum AMapLocationMode { Hight_Accuracy }
    public enum AMapLocationProtocol { HTTP }
    public enum GeoLanguage { DEFAULT }
    public enum AMapLocationPurpose { SignIn }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private AMapLocationPurpose locationPurpose;
    private long httpTimeOut = 30000, interval = 2000;
    private boolean gpsFirst, needAddress = true, onceLocation, onceLocationLatest, sensorEnable, wifiScan = true,
            locationCacheEnable = true;

    /** Only AMap's own servers care about the protocol; the device stand-in has none. */
    public static void setLocationProtocol(AMapLocationProtocol protocol) {}

    /**
     * The language is ignored in this stub; AMap uses it to choose the language of the addresses
     * it returns.
     */
    public void setGeoLanguage(GeoLanguage language) {}

    public AMapLocationMode getLocationMode() { return locationMode; }
    public void setLocationMode(AMapLocationMode m) { locationMode = m; }
    public AMapLocationPurpose getLocationPurpose() { return locationPurpose; }
    public void setLocationPurpose(AMapLocationPurpose p) { locationPurpose = p; }
    public long getHttpTimeOut() { return httpTimeOut; }
    public void setHttpTimeOut(long ms) { httpTimeOut = ms; }
    public long getInterval() { return interval; }
    public void setInterval(long ms) { interval = ms; }
    public boolean isGpsFirst() { return gpsFirst; }
    public void setGpsFirst(boolean b) { gpsFirst = b; }
    public boolean isNeedAddress() { return needAddress; }
    public void setNeedAddress(boolean b) { needAddress = b; }
    public boolean isOnceLocation() { return onceLocation; }
    public void setOnceLocation(boolean b) { onceLocation = b; }
    public boolean isOnceLocationLatest() { return onceLocationLatest; }
    public void setOnceLocationLatest(boolean b) { onceLocationLatest = b; }
    public boolean isSensorEnable() { return sensorEnable; }
    public void setSensorEnable(boolean b) { sensorEnable = b; }
    public boolean isWifiScan() { return wifiScan; }
    public void setWifiScan(boolean b) { wifiScan = b; }
    public boolean isLocationCacheEnable() { return locationCacheEnable; }
    public void setLocationCacheEnable(boolean b) { locationCacheEnable = b; }
}
