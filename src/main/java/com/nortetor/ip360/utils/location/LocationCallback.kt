/*
 * Receives one location result; any field may be null.
 */
package com.nortetor.ip360.utils.location

interface LocationCallback {  //  定位回调
    fun onLocation(address: String?, latitude: Double?, longitude: Double?,provinceName:String?,cityId:String?)
}
