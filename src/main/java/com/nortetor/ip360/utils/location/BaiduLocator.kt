/*
 * Gets location from the Baidu SDK behind LocationService. start stores the callback, records
 * privacy consent, registers BaiduLocationListener, applies options and only then starts the
 * client. Every result the SDK delivers, including a null one, is forwarded to the callback
 * without checking its type or error. stop unregisters listeners and stops the client but keeps
 * the object, so a later start builds a new client.
 */
package com.nortetor.ip360.utils.location

import android.content.Context
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.lidroid.xutils.util.LogUtils

class BaiduLocator : LocationService {
    private var client: LocationClient? = null
    private var baiduListener: BaiduLocationListener? = null
    private var fallbackListener: FallbackLocationListener? = null
    /**
     * Must be set before any result arrives; start assigns it first, and the inner listener reads
     * it.
     */
    lateinit var locationListener: LocationCallback

    override fun start(context: Context, locationListener: LocationCallback) {
        this.locationListener = locationListener
        // Runs outside the try, so an exception here propagates to the caller.
        LocationClient.setAgreePrivacy(true)  // 百度sdk隐私合规接口
        try {
            client = LocationClient(context)
            baiduListener = BaiduLocationListener()
            client?.registerLocationListener(baiduListener)
            configureOption()
            client?.start()
        } catch (e: Exception) {
            LogUtils.e("Location exception:" + e.message) // 打印异常信息
        }
    }

    private fun configureOption() {
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy  // 高精度定位模式
        option.coorType = "gcj02"   //"bd09ll"=百度米偏移坐标， gcj02=国测局坐标
        option.setIsNeedAddress(true)
        option.isOpenGps = true // 是否打开gps
        option.setLocationNotify(true) // 设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(true) // 定位SDK内部是一个服务，并放到了独立进程，设置是否在stop的时候杀死这个进程
        option.setEnableSimulateGps(false) // 是否需要过滤GPS仿真结果
        option.setIsNeedLocationDescribe(true) // 可选，设置是否需要地址描述
        // Options are assigned after the listener is registered and before client.start, so the
        // first request uses them.
        client?.locOption = option
    }

    /**
     * The listeners are detached and the client is stopped. No further results reach
     * locationListener after this.
     */
    override fun stop() {
        baiduListener?.let { client?.unRegisterLocationListener(it) }
        fallbackListener?.let { client?.unRegisterLocationListener(it) }
        client?.stop()
    }

    inner class BaiduLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            val latitude: Double? = location?.latitude
            val longitude: Double? = location?.longitude
            // Address is addrStr followed by locationDescribe; a null location gives null
            // coordinates and the text nullnull.
            val address = "${location?.addrStr}${location?.locationDescribe}"
            locationListener.onLocation(address,latitude,longitude,location?.province,location?.cityCode)
            LogUtils.d("位置:${address}--纬度：${latitude}--经度：${longitude}--LocType：${location?.locType}--province：${location?.province}--cityCode：${location?.cityCode}")
        }
    }

    inner class FallbackLocationListener : BDAbstractLocationListener()

}
