/*
 * Builds a new, unstarted service on each call; callers still invoke start and later stop.
 */
package com.nortetor.ip360.utils.location

class LocationServiceFactory {
    fun createService(type: Int): LocationService {
        // 2: 高德定位；1 及其他: 百度定位
        return when (type) {
            2 -> AmapLocator()
            1 -> BaiduLocator()
            else -> BaiduLocator()
        }
    }
}
