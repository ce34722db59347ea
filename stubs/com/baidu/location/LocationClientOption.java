// Stand-in for the Baidu location SDK's options; the device stand-in uses openGps, needAddress and
// needDescribe (coorType is kept, no coordinate shift is made).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coorType = "gcj02";
    boolean openGps, needAddress, needDescribe;

    public LocationMode getLocationMode() { return locationMode; }
    public void setLocationMode(LocationMode m) { locationMode = m; }
    public String getCoorType() { return coorType; }
    public void setCoorType(String type) { coorType = type; }
    public boolean isOpenGps() { return openGps; }
    public void setOpenGps(boolean b) { openGps = b; }
    public void setIsNeedAddress(boolean b) { needAddress = b; }
    public void setIsNeedLocationDescribe(boolean b) { needDescribe = b; }
    public void setLocationNotify(boolean b) {}
    public void setIgnoreKillProcess(boolean b) {}
    public void setEnableSimulateGps(boolean b) {}
}
