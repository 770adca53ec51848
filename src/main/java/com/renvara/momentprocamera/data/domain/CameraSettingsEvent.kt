package com.renvara.momentprocamera.data.domain

import com.renvara.base.presentation.AppModel

/**
 * Something that happened to the camera settings; advancedKeyName names the manual control involved.
 */
class CameraSettingsEvent(
    val type: CameraSettingsEventType,
    var cameraSettings: CameraSettings? = null,
    val advancedKeyName: String? = null
) : AppModel {
    override fun toString() = "CameraSettingsEvent(type=$type, advancedKeyName=$advancedKeyName)"
}
