package com.renvara.momentprocamera.business.usecases

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureResult
import com.renvara.base.presentation.AppModel
import com.renvara.momentprocamera.data.domain.CameraSettings

/**
 * A capture result with the characteristics of the camera that produced it; cameraSettings are the
 * settings it was copied into.
 */
class SettingChangedByHardware(val result: CaptureResult?, val characteristics: CameraCharacteristics?) : AppModel {
    var cameraSettings: CameraSettings? = null
}
