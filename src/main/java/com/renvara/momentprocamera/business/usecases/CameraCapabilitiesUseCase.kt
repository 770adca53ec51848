/*
 * Takes a CameraCharacteristics input, which by default belongs to the current camera. It copies
 * that camera's limits into the settings' device and narrows the ISO, EV and shutter controls to
 * them. The work runs while holding the settings object's lock, so code that synchronizes on the
 * same object never sees it half written. The same shared settings instance is emitted each time,
 * and errors are logged before they pass downstream.
 */
package com.renvara.momentprocamera.business.usecases

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.base.business.SubscribableUseCase
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import io.reactivex.ObservableTransformer

/**
 * Reads what the opened camera can do (flash, ISO, exposure time, exposure compensation, focus,
 * zoom) into the device and limits the manual controls to it, then emits the shared settings.
 */
class CameraCapabilitiesUseCase(
    private val getCameraSettingsUseCase: GetCameraSettingsUseCase,
    private val userPreferencesRepository: UserPreferencesRepository
) : SubscribableUseCase<CameraCapabilitiesUseCase.Params, CameraSettings>() {

    class Params(val characteristics: CameraCharacteristics)

    /**
     * currentCamera throws IllegalStateException while no device is configured.
     */
    override fun defaultInput() = Params(getCameraSettingsUseCase.cameraSettings.currentCamera().characteristics)

    override fun transformer(): ObservableTransformer<Params, CameraSettings> = ObservableTransformer {
        it.map { params ->
            val settings = getCameraSettingsUseCase.cameraSettings
            synchronized(settings) { establish(settings, params.characteristics) }
            settings
        }.doOnError { e -> Logger.error(javaClass.simpleName, "Failed to read camera capabilities", e) }
    }

    private fun establish(settings: CameraSettings, c: CameraCharacteristics) {
        // A missing capability list counts as empty, so manual ISO is reported as unsupported.
        val capabilities = c.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) ?: IntArray(0)
        val manualSensor = capabilities.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR)
        // Without a device, none of these fields or the ISO and EV limits are set; only the
        // shutter range below is applied.
        settings.device?.apply {
            isFlashSupported = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false
            isLegacyLocked = c.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
            manualISOSupported = manualSensor
            c.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)?.let { cameraMinISO = it.lower; cameraMaxISO = it.upper }
            // A missing step becomes 0, which marks compensation as unsupported and sets both
            // limits to 0.
            val step = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP)?.toFloat() ?: 0f
            c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)?.let {
                exposureCompensationSupported = it.upper > it.lower && step > 0f
                // Limits are in EV. For example, a step of 1/3 and a range of -6..6 give
                // -2.0..2.0.
                cameraMinExposureCompensationValue = it.lower * step
                cameraMaxExposureCompensationValue = it.upper * step
            }
            val afModes = c.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES) ?: IntArray(0)
            // A camera that lists only OFF, or no modes at all, is treated as having no autofocus.
            autoFocusSupported = afModes.any { mode -> mode != CameraMetadata.CONTROL_AF_MODE_OFF }
            // Focus distances are in diopters: 0 is infinity, the minimum focus distance the nearest.
            cameraMinFocusDistance = 0f
            cameraMaxFocusDistance = c.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) ?: 0f
            cameraMaxZoom = c.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)
            // If the sensitivity range was missing, the ISO fields keep their earlier values.
            settings.findAdvancedOption("ISO")?.limitRange(cameraMinISO.toFloat(), cameraMaxISO.toFloat())
            if (exposureCompensationSupported) {
                settings.findAdvancedOption("EV")?.limitRange(cameraMinExposureCompensationValue, cameraMaxExposureCompensationValue)
            }
        }
        // Shutter speeds are 1/x denominators: the longest exposure gives the smallest one.
        c.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)?.let { range ->
            settings.findAdvancedOption("S")?.apply {
                // For example, exposures of 100,000 ns to 1 s give 1 to 10000. The floor of 1
                // covers exposures longer than a second: 4 s would give 0.25, which becomes 1.
                limitRange((NANOS_PER_SECOND / range.upper).toFloat().coerceAtLeast(1f), (NANOS_PER_SECOND / range.lower).toFloat())
                onFPSRate(settings.fpsMode.fps)
            }
        }
    }

    companion object {
        /**
         * A Double, so dividing it by the Long exposure times is done in floating point.
         */
        private const val NANOS_PER_SECOND = 1_000_000_000.0
    }
}
