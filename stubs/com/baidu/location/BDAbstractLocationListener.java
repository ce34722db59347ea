// Stand-in for the Baidu location SDK's listener base: onReceiveLocation gets each fix; empty by default.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public void onReceiveLocation(BDLocation location) {}
}
