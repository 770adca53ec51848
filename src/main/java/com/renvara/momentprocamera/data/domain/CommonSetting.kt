/*
 * Holds one value of type T for camera mode and one for video mode, and each read or write picks
 * its slot from the isCameraMode flag.
 */
package com.renvara.momentprocamera.data.domain

abstract class CommonSetting<T>(private var camera: T, private var video: T) {

    fun getSettingForMode(isCameraMode: Boolean): T {
        return if (isCameraMode) {
            camera
        } else {
            video
        }
    }

    fun saveSettingForMode(isCameraMode: Boolean, setting: T) {
        if (isCameraMode) {
            camera = setting
        } else {
            video = setting
        }
    }
}
