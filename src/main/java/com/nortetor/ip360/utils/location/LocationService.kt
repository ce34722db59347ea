/*
 * Provider-neutral contract: start begins delivering results to the callback, and stop ends them.
 */
package com.nortetor.ip360.utils.location

import android.content.Context

interface LocationService {
    fun start(context: Context, locationListener: LocationCallback)
    fun stop()
}
