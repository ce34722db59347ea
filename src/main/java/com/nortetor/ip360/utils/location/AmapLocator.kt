/*
 * Gets continuous device location from the AMap SDK behind LocationService. start records privacy
 * consent, builds options with createOption, registers handleLocation as the listener and starts
 * the client. Each successful fix goes to the callback as address, coordinates, province and city
 * code. A failed or null result stops and restarts the same client, limited by retryCount, which
 * is never reset, so an instance retries three times over its whole life. stop destroys the
 * client, after which the retry calls do nothing.
 */
package com.nortetor.ip360.utils.location

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.blankj.utilcode.util.LogUtils

class AmapLocator : LocationService {
    private var client: AMapLocationClient? = null
    private var option: AMapLocationClientOption? = null
    private var baiduListener: BaiduLocator.BaiduLocationListener? = null
    private var fallbackListener: BaiduLocator.FallbackLocationListener? = null
    /**
     * Starts at 1 and is checked with <= 3, so the values 1, 2 and 3 each allow one restart: three
     * restarts in total, after which failures are dropped without notice.
     */
    private var retryCount = 1

    override fun start(context: Context, locationListener: LocationCallback) {
        try {
            AMapLocationClient.updatePrivacyShow(context, true, true)
            AMapLocationClient.updatePrivacyAgree(context, true)
            client = AMapLocationClient(context)
            option = createOption()
            client?.setLocationOption(option)
            client?.setLocationListener { handleLocation(locationListener, it) }    // 设置定位监听
            client?.stopLocation()
            client?.startLocation()
        } catch (e: Exception) {
            LogUtils.e(e.toString())
        }
    }

    private fun createOption(): AMapLocationClientOption? {
        val option: AMapLocationClientOption = AMapLocationClientOption()
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        option.isGpsFirst = true
        // A 30000 ms timeout; an interval of 2000 ms with isOnceLocation false gives a new result
        // about every two seconds until stop.
        option.httpTimeOut = 30000
        option.interval = 2000
        option.isNeedAddress = true
        option.isOnceLocation = false
        option.isOnceLocationLatest = false
        // Static setter: the protocol is set on the AMap client class, not on this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        option.isSensorEnable = false
        option.isWifiScan = true
        option.isLocationCacheEnable = true
        option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT)
        option.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn
        return option
    }

    override fun stop() {
        client?.onDestroy()
        client = null
        option = null
    }


    private fun handleLocation(callback: LocationCallback, location: AMapLocation?) {
        if (location != null) {
            if (location.errorCode == 0) {
                val latitude: Double = location.latitude  // 获取纬度
                val longitude: Double = location.longitude  // 获取经度
                // The string template inserts a null country or address as the text null.
                val address = "${location.country}${location.address}"   //   国家和详细地址
                callback.onLocation(address, latitude, longitude,location?.province,location?.cityCode)
                LogUtils.i("位置: $address--纬度：${latitude}--经度：${longitude}--province：${location?.province}--cityCode：${location?.cityCode}")
            } else {
                //定位失败重试3次
                if (retryCount <= 3) {
                    retryCount++
                    client?.stopLocation()
                    client?.startLocation()
                    LogUtils.e("AmapError ErrorCode:${location?.errorCode},ErrorInfo:${location?.errorInfo},count:${retryCount}")
                }
            }
        } else {
            //定位失败重试3次
            if (retryCount <= 3) {
                retryCount++
                client?.stopLocation()
                client?.startLocation()
            }
        }
    }

}
