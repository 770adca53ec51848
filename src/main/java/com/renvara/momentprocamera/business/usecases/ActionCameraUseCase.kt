/*
 * Keeps a long-lived stream of camera setting events and applies each one to the CameraSettings it
 * carries. Most change events advance one setting to its next mode and then persist the settings
 * through SetCameraSettingsUseCase on a new background thread. Exposure and lens-inversion events
 * only mutate the settings. Each event is passed downstream as the same object, and results are
 * observed on the Android main thread. Stream errors are logged and reported to Crashlytics.
 */
package com.renvara.momentprocamera.business.usecases

import com.crashlytics.android.Crashlytics
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.base.business.SubscribableUseCase
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.data.domain.CameraSettingsEvent
import com.renvara.momentprocamera.data.domain.CameraSettingsEventType
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.concurrent.thread

/**
 * Not a puntual usecase. This usecase needs to remain subscribed in order to react to any
 * event happenning in the camera.
 */
class ActionCameraUseCase(private val setCameraSettingsUseCase: SetCameraSettingsUseCase): SubscribableUseCase<CameraSettingsEvent, CameraSettingsEvent>() {

    /**
     * Handling this default type only recomputes flash from exposure and schedules no save.
     */
    override fun defaultInput() = CameraSettingsEvent(CameraSettingsEventType.SETTING_AFFECTED_EXPOSURE)

    override fun outputObserveOn(): Scheduler = AndroidSchedulers.mainThread()

    override fun transformer(): ObservableTransformer<CameraSettingsEvent, CameraSettingsEvent> {
        return ObservableTransformer { cameraSettingsEventObservable ->
            cameraSettingsEventObservable.
                    map { cameraSettingsEvent: CameraSettingsEvent ->
                        cameraSettingsEvent.apply {
                            // An event whose cameraSettings is null skips every change through the
                            // safe calls but is still emitted. Types not listed fall into the
                            // empty else branch.
                            when(type) {
                                CameraSettingsEventType.SETTING_AFFECTED_EXPOSURE -> cameraSettings?.updateFlashRegardingExposure()
                                CameraSettingsEventType.SETTING_CHANGE_FLASH -> cameraSettings?.apply { nextFlashMode(); scheduleCameraSettingsUpdate(this) }
                                CameraSettingsEventType.SETTING_CHANGE_GRID -> cameraSettings?.apply { nextGridMode(); scheduleCameraSettingsUpdate(this) }
                                CameraSettingsEventType.SETTING_CHANGE_DELAY -> cameraSettings?.apply { nextDelayMode(); scheduleCameraSettingsUpdate(this) }
                                // Format and HDR+ changes call disableFlashForHDR after advancing
                                // the mode and before scheduling the save, so the saved settings
                                // include that flash change.
                                CameraSettingsEventType.SETTING_CHANGE_FORMAT -> cameraSettings?.apply { nextFormatMode(); disableFlashForHDR(); scheduleCameraSettingsUpdate(this) }
                                CameraSettingsEventType.SETTING_CHANGE_HDR_PLUS -> cameraSettings?.apply { nextHDRPlusMode(); disableFlashForHDR(); scheduleCameraSettingsUpdate(this) }
                                // Lens inversion, like the exposure update, mutates the settings
                                // without scheduling a save.
                                CameraSettingsEventType.SETTING_CHANGE_INVERT -> cameraSettings?.invertLens()
                                CameraSettingsEventType.SETTING_CHANGE_FPS -> {
                                    // Failures on the FPS path are logged and swallowed here, so
                                    // the event is still emitted. The other branches have no such
                                    // guard.
                                    try {
                                        cameraSettings?.apply {
                                            // Captures the high-speed state before advancing FPS.
                                            // If nextFpsMode crosses between high-speed and
                                            // normal, a SETTING_SWITCHED_FPS_MODE event carrying
                                            // these settings is executed before the save is
                                            // scheduled.
                                            val isHighSpeed = isHighSpeedVideoMode()
                                            nextFpsMode()
                                            if(isHighSpeedVideoMode() != isHighSpeed) execute(CameraSettingsEvent(CameraSettingsEventType.SETTING_SWITCHED_FPS_MODE, this))
                                            scheduleCameraSettingsUpdate(this)
                                        }
                                    } catch (e: Exception) {
                                        Logger.logError(this@ActionCameraUseCase.javaClass.simpleName, "Failed to update FPS", e)
                                    }
                                }
                                CameraSettingsEventType.SETTING_CHANGE_VIDEO_RESOLUTION -> cameraSettings?.apply { nextVideoResolutionMode(); scheduleCameraSettingsUpdate(this) }
                                else -> { }
                            }
                        }
                    }.
                    doOnError { e ->
                        Logger.logError(this@ActionCameraUseCase.javaClass.simpleName, "Failed to execute action camera use case: ", e)
                        // doOnError only observes: after logging, the error still terminates the
                        // stream.
                        Crashlytics.logException(e)
                    }
        }
    }

    /**
     * Starts a new thread on every call and returns it. Rapid changes can therefore save
     * concurrently, and nothing here orders those saves.
     */
    fun scheduleCameraSettingsUpdate(settings: CameraSettings) =
            thread(name = "UpdateCameraSettings") {
                setCameraSettingsUseCase.execute(settings) }

    /**
     * Runs the event off the caller's thread.
     */
    fun scheduleCameraSettingsUpdate(event: CameraSettingsEvent) =
            thread(name = "CameraSettingsEvent") { execute(event) }
}
