/*
 * Handles one shoot request. In photo mode it calls takePhoto on the manager with the given
 * settings. Otherwise it calls takeVideo, and it logs on entry and on exit.
 */
package com.renvara.momentprocamera.business.helpers

import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.data.domain.CameraSettings

internal class ShootRequestRunnable(private val settings: CameraSettings,
                                    private val manager: DeviceCameraManager) : Runnable {
    override fun run() {
        Logger.log("onShootRequested() - enter")
        if (settings.isPhotoMode) {
            manager.takePhoto(settings)
        } else {
            manager.takeVideo()
        }
        Logger.log("onShootRequested() - exit")
    }
}
