/*
 * Fills the manual controls that are in AUTO mode with what the camera actually used for a
 * capture, so the UI can show those values. Each SettingChangedByHardware event gets the current
 * settings attached. The AUTO controls are then matched by name to a CaptureResult or
 * CameraCharacteristics key, and each reading is converted to that control's scale. A control
 * whose conversion throws is logged and skipped, and the event is passed on.
 */
package com.renvara.momentprocamera.business.usecases

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureResult
import com.crashlytics.android.Crashlytics
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.base.business.SubscribableUseCase
import com.renvara.momentprocamera.data.domain.CameraSettingMode
import com.renvara.momentprocamera.utils.ColorTemperature
import io.reactivex.ObservableTransformer

/**
 * Copies values the camera picked on its own into controls set to AUTO, using the current settings
 * of getCameraSettingsUseCase.
 */
class CaptureTakenUseCase(private val getCameraSettingsUseCase: GetCameraSettingsUseCase): SubscribableUseCase<SettingChangedByHardware, SettingChangedByHardware>(){

    override fun transformer(): ObservableTransformer<SettingChangedByHardware, SettingChangedByHardware> {
        return ObservableTransformer { obs ->
            obs
                .map { event ->
                    event.cameraSettings = getCameraSettingsUseCase.currentSettings()
                    // filter builds a new list holding the same control objects, so writing
                    // this[index].value changes the controls inside event.cameraSettings.
                    event.cameraSettings?.manualControls?.filter { it.mode == CameraSettingMode.AUTO }?.run {
                        (0 until size).forEach { index ->
                            try {
                                // A control whose key is missing from the result or
                                // characteristics keeps its previous value, because every branch
                                // runs only inside ?.also.
                                when (this[index].name){
                                    "ISO"->{ event.result?.get(CaptureResult.SENSOR_SENSITIVITY)?.also { currentIso ->
                                        val fl = currentIso.toFloat()
                                        // The sensor sensitivity is clamped to the ISO option's
                                        // range. For example, with min 100 and max 3200, a reading
                                        // of 50 becomes 100.
                                        if (fl < event.cameraSettings!!.findAdvancedOption("ISO")!!.minValue) this[index].value = event.cameraSettings!!.findAdvancedOption("ISO")!!.minValue
                                        else if (fl > event.cameraSettings!!.findAdvancedOption("ISO")!!.maxValue ) this[index].value = event.cameraSettings!!.findAdvancedOption("ISO")!!.maxValue
                                        else this[index].value = currentIso.toFloat()
                                    } }
                                    "WB"->{ event.result?.get(CaptureResult.COLOR_CORRECTION_GAINS)?.also { this[index].value = ColorTemperature.vectorToKelvin(it).toFloat() } }
                                    "EV"->{ event.result?.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION)?.also { this[index].value = it.toFloat() } }
                                    "S"->{ event.result?.get(CaptureResult.SENSOR_EXPOSURE_TIME)?.also { this[index].value = it.toFloat()
                                        // The exposure time is in nanoseconds and is turned into a
                                        // shutter denominator, which can't go below the current
                                        // fps. 10,000,000 ns gives 100, which stays 100 at 30 fps.
                                        // 50,000,000 ns gives 20, which is raised to 30.
                                        this[index].value = Math.max(1000000000L / this[index].value, getCameraSettingsUseCase.currentSettings().fpsMode.fps.toFloat())
                                    } }
                                    "F"->{ event.result?.get(CaptureResult.LENS_FOCUS_DISTANCE)?.also { currentFocalLength ->
                                        event.characteristics?.get(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE)?.also { farMinusNearDistance ->
                                            event.characteristics?.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)?.also { nearestDistance ->
                                                this[index].value = (1f - currentFocalLength / Math.abs(farMinusNearDistance - nearestDistance))
                                                // The focus value is 1 minus the focus distance over
                                                // |hyperfocal − minimum|, floored at 0. With focus
                                                // 2, hyperfocal 0.5 and minimum 10, this is 1 −
                                                // 2/9.5 ≈ 0.79.
                                                if (this[index].value < 0 ) this[index].value = 0f
                                            }
                                        }
                                    } }
                                    else-> { this[index].value } // other settings keep their value
                                }
                            }catch (e: java.lang.Exception){
                                // The catch sits inside the loop, so one failing control doesn't
                                // stop the rest from being filled.
                                Logger.error(this@CaptureTakenUseCase.javaClass.simpleName, "Individual setting setup failed ${this[index].name}", e)
                                Crashlytics.logException(e)
                            }
                        }
                    }
                    // The event is emitted even when it has no result, still carrying the settings
                    // fetched for it.
                    event
                }
                .doOnError { Logger.error(this.javaClass.simpleName, "Failed to execute CaptureTakenUseCase", it) }
        }
    }

    /**
     * Both fields are null, so a default run only attaches the settings and changes no control.
     */
    override fun defaultInput() = SettingChangedByHardware(null, null)

}
