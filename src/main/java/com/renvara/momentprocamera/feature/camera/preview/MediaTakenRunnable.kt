/*
 * Builds and sends one analytics event after a photo or video is captured. It reads the current
 * camera settings through the presenter and maps them to string properties such as lens, exposure,
 * flash, guides and the auto state of each adjustable control. For videos it also adds frame rate,
 * resolution, stabilization and duration. The event is sent to the tracker that
 * presenter.withTracker supplies. Any Exception is logged rather than thrown, so run never passes
 * one on to its caller.
 */
package com.renvara.momentprocamera.feature.camera.preview

import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.VideoFile

internal class MediaTakenRunnable(private val presenter: CameraPreviewPresenter, private val isPhoto: Boolean, private val path: String) : Runnable {

    override fun run() {
        try {
            val cameraSettings = presenter.getCameraSettingsUseCase.currentSettings()
            presenter.withTracker(presenter.analyticsTracker) { tracker ->
                val action = if (isPhoto) {
                    "Photo Captured"
                } else {
                    "Video Captured"
                }
                val properties = mutableMapOf<String, String?>()

                properties["Moment Lens"] = cameraSettings.externalLens().toString()
                // Dual Lens is set only when a device is present: a multi-lens device reports its
                // lens mode, a front camera gives Front, and any other device gives non_dual.
                cameraSettings.device?.run {
                    properties["Dual Lens"] = if (isMultiLens()) cameraSettings.device!!.lensMode() else if (isUsingFront()) "Front" else "non_dual"
                }

                properties["All adj ctrls in auto mode"] = if (cameraSettings.isAutoExposed) "auto_exposed" else "manually_exposed"
                properties["Flash"] = cameraSettings.flashMode.getStateName(isPhoto)
                properties["Guides"] = cameraSettings.gridMode.getStateName(isPhoto)
                properties["Temp ctrl in auto mode"] = if (cameraSettings.isSettingAuto("WB")) "Yes" else  "No"
                properties["Exposure ctrl in auto mode"] = if (cameraSettings.isSettingAuto("EV")) "Yes" else  "No"
                properties["ISO and SS ctrl in auto mode"] = if (cameraSettings.isSettingAuto("ISO")) "Yes" else  "No"
                properties["Focus ctrl in auto mode"] = if (cameraSettings.isSettingAuto("F")) "Yes" else  "No"
                if (!isPhoto) {
                    // A failed cast here is outside the inner try, so the outer catch logs it and
                    // no event is tracked.
                    val video = MediaItem.fromPath(path) as VideoFile
                    // If a video field fails, it and the later fields are skipped, but the event
                    // is still tracked with the properties gathered so far.
                    try {
                        properties["Video FPS"] = "${video.frameRate} FPS"
                        val minDimension = video.getMinDimension(presenter.view.context)
                        // A smaller side above 1080 is labelled K, otherwise P: 2160 gives "2160
                        // K", while 1080 gives "1080 P".
                        properties["Video Res"] = if (minDimension > 1080) "$minDimension K" else "$minDimension P"
                        properties["Video Stabilization"] = "Auto"
                        properties["Time in Seconds"] = presenter.timeInSeconds(video)
                    } catch (e: Exception) {
                        Logger.error(presenter.javaClass.simpleName, "Failed to add video specifics to analytics log", e)
                    }
                }
                tracker.track(action, properties)
            }
        } catch (e: Exception) {
            // Allow errors here!
            Logger.error(presenter.javaClass.simpleName, "Failed to log photo taken analytics: ", e)
        }
    }
}
