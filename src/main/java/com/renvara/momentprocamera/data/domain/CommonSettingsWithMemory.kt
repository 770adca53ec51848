/*
 * Keeps the external lens chosen for camera mode and for video mode, each paired with a saved
 * copy. Turning the lens off stores each current choice and resets it to NO_LENS. Turning it on
 * restores the saved choice, so turn-off must come first for anything to be restored.
 */
package com.renvara.momentprocamera.data.domain

abstract class CommonSettingsWithMemory  {
    private var camera = SettingWithMemory()
    private var video = SettingWithMemory()

    inner class SettingWithMemory(var current: CameraSettings.ExternalLens = CameraSettings.ExternalLens.NO_LENS, var preview: CameraSettings.ExternalLens? = null) {
        fun updateCurrentState() {
            preview = current
            current = CameraSettings.ExternalLens.NO_LENS
        }

        fun updatePreviousState() {
            // If nothing was saved, as on a turn-on with no earlier turn-off, current keeps its
            // value.
            current = preview ?: current
            preview = null
        }
    }

    fun getSettingForMode(isCameraMode: Boolean): CameraSettings.ExternalLens {
        return if (isCameraMode) {
            camera.current
        } else {
            video.current
        }
    }

    fun saveSettingForMode(isCameraMode: Boolean, setting: CameraSettings.ExternalLens) {
        if (isCameraMode) {
            camera.current = setting
        } else {
            video.current = setting
        }
    }

    fun updateSettingsWhenLensTurnOff() {
        camera.updateCurrentState()
        video.updateCurrentState()
    }

    fun updateSettingsWhenLensTurnOn() {
        camera.updatePreviousState()
        video.updatePreviousState()
    }
}
