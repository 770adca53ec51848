/*
 * Packages the running device's OS release, manufacturer, model and SDK level into a
 * BuildInformation value.
 */
package com.renvara.momentprocamera.di2

import android.os.Build
import com.renvara.base.utils.android.BuildInformation

class DeviceInfoProvider {
    fun getDeviceInfo() =
        BuildInformation(
            Build.VERSION.RELEASE,
            Build.MANUFACTURER,
            Build.MODEL,
            Build.VERSION.SDK_INT
        )
}
