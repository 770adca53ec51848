package com.renvara.momentprocamera.business.helpers

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import com.google.android.gms.common.util.ArrayUtils
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.data.domain.Camera
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.media.aspectratio.filter.CameraSizeFilter
import com.renvara.momentprocamera.aspectratio.Size2
import java.util.function.Predicate

/**
 * Helper utilized to obtain the available cameras and their capabilities from the device
 */
class DeviceCapabilitiesManager(private val cameraManagerService: CameraManager) {

    /**
     * Returns the list of front lenses characteristics
     */
    fun frontLensCharacteristicsList(): List<CameraCharacteristics> {
        // Characteristics are fetched for every camera id on each call. Lenses facing any other
        // way (for example external) are excluded.
        return cameraManagerService.cameraIdList.map { cameraManagerService.getCameraCharacteristics(it) }
            .filter { it.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT }
    }

    /**
     * Returns the list of rear lenses characteristics
     */
    fun rearLensCharacteristicsList(): List<CameraCharacteristics> {
        return cameraManagerService.cameraIdList.map { cameraManagerService.getCameraCharacteristics(it) }
            .filter { it.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK }
    }

    /**
     * Returns the list of video resolutions supported by the lens with the given characteristics
     */
    fun resolutionsSupported(cameraCharacteristics: CameraCharacteristics): List<android.util.Size> {

        cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(android.media.MediaRecorder::class.java)?.let { sizes ->
                return sizes.filter { size ->
                    val moSize = Size2(size.width, size.height)
                    // A size must pass the aspect filter and also have an accepted height. With no
                    // stream map or no MediaRecorder sizes, the result is empty.
                    CameraSizeFilter.isAccepted(moSize) && CameraSettings.VIDEO_ACCEPTED_HEIGHTS.contains(moSize.height)
                }
            } ?: return listOf()
    }

    /**
     * Returns whether or not the lens with the specific characteristics supports High Speed video recording
     */
    fun supportHighSpeedRecording(cameraCharacteristics: CameraCharacteristics): Boolean {
        return applyHighSpeedRestrictions(
            ArrayUtils.contains(
                cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES),
                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO
            )
        )
    }

    /**
     * Returns whether or not the lens with the specific characteristics supports RAW
     */
    fun supportRaw(cameraCharacteristics: CameraCharacteristics): Boolean {
        return ArrayUtils.contains(
            cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES),
            CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW
        )
    }

    /**
     * Returns the fps limit to consider the video as high speed
     */
    fun highSpeedRecordingThreshold(cameraCharacteristics: CameraCharacteristics): Int? {
        // Only fixed ranges (lower == upper) count. Returns null when the key is absent or no
        // fixed range exists, and then rule 2 removes nothing.
        return cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
            ?.filter { it.upper == it.lower }?.maxByOrNull { it.upper }?.upper
    }

    /**
     * Determines if the lens type with the specific characteristic is ultra wide/wide/standard/tele
     */
    fun lensTypeName(cameraCharacteristics: CameraCharacteristics): String {
        val camera = Camera("", cameraCharacteristics)
        val focalLengths = cameraCharacteristics[CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS]
        if (focalLengths != null) {
            // Only the first focal length is used, and an empty array throws here. Example: a 4.0
            // mm lens with a cut factor of 6.0 gives 24.0, which is "Ultra Wide".
            val equivalent = focalLengths.firstOrNull()!! * camera.focalLengthCutFactor()

            // The bands share their edges, and the first matching branch wins: 24 is "Ultra Wide",
            // 35 is "Wide", 70 is "Standard". Anything above 70 is "Tele".
            return when {
                equivalent in 0f..24f -> "Ultra Wide"
                equivalent in 24f..35f -> "Wide"
                equivalent in 35f..70f -> "Standard"
                else -> "Tele"
            }
        } else {
            return "Standard"
        }
    }

    /**
     * Returns the supported frame rates by resolution
     */
    fun fpsSupportedByResolution(cameraCharacteristics: CameraCharacteristics, size: Size): List<Int> {
        // Values from both sources are appended without de-duplication, so the same fps can appear
        // twice.
        val fpsSupported = mutableListOf<Int>()

        cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
            ?.filter { it.upper == it.lower && it.lower >= FPS_LOWER_LIMIT }
            ?.forEach {
                fpsSupported.add(it.upper)
            }

        // getHighSpeedVideoFpsRangesFor throws IllegalArgumentException for a size that has no
        // high speed configuration. The exception is logged so that the normal fps values gathered
        // above are still returned.
        try {
            cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.let {
                it.getHighSpeedVideoFpsRangesFor(size)?.let { fpsRange ->
                    fpsRange?.filter { fps -> fps.upper == fps.lower && fps.lower >= FPS_LOWER_LIMIT }
                        ?.forEach { fps ->
                            fpsSupported.add(fps.upper)
                        }
                }
            }
        } catch (e: IllegalArgumentException) {
            Logger.error(this.javaClass.simpleName, e.message.toString())
        }

        // The rules run in order on the same list. Example: [24, 30, 60, 120, 240] becomes [24,
        // 30, 60, 120] after rule 1, then [24, 30, 60] with a threshold of 60, then [30] for 2160p
        // on a UHD-restricted device.
        return applyFpsRestrictionsRules(size, fpsSupported, cameraCharacteristics)
    }

    /**
     * Checks if conditional fps restrictions apply to the device, returning the restricted fps list or the same list otherwise.
     *
     * @param size the current size
     * @param fpsList the fps list
     * @param characteristic the current characteristic (lens)
     */
    private fun applyFpsRestrictionsRules(
        size: Size,
        fpsList: MutableList<Int>,
        characteristic: CameraCharacteristics
    ): MutableList<Int> {
        // rule no.1: disable fps above 120 on all devices
        fpsList.removeIf(FpsAbove120Predicate)
        // rule no.2: for fps restricted devices
        if (DeviceUtils.isFpsRestrictedDevice() || DeviceUtils.isHighSpeedRestrictedDevice()) {
            // disable fps above the high speed recording threshold
            highSpeedRecordingThreshold(characteristic)?.let { fpsThreshold ->
                fpsList.removeIf(FpsAboveThresholdPredicate(fpsThreshold))
            }
        }
        // rule no.3: for 2160p on restricted devices
        if (size.height == FPS_RESOLUTION_HEIGHT && DeviceUtils.isUhdFpsRestrictedDevice()) {
            // disable any fps different from 30
            fpsList.removeIf(NotThirtyFpsPredicate)
        }
        return fpsList
    }

    private fun applyHighSpeedRestrictions(isSupported: Boolean): Boolean {
        // High speed is reported only when the capability is present and the device is flagged by
        // neither restriction.
        return isSupported && !DeviceUtils.isHighSpeedRestrictedDevice() && !DeviceUtils.isFpsRestrictedDevice()
    }

    private object FpsAbove120Predicate : Predicate<Int> {
        override fun test(element: Int): Boolean = element > 120
    }

    private class FpsAboveThresholdPredicate(private val fpsThreshold: Int) : Predicate<Int> {
        override fun test(element: Int): Boolean = element > fpsThreshold
    }

    private object NotThirtyFpsPredicate : Predicate<Int> {
        override fun test(element: Int): Boolean = element != 30
    }

    companion object {
        /**
         * Fixed ranges below 24 fps are dropped from both sources.
         */
        private const val FPS_LOWER_LIMIT = 24
        private const val FPS_RESOLUTION_HEIGHT = 2160
    }

}
