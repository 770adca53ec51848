package com.renvara.momentprocamera.data.domain

import com.renvara.base.data.BaseAppModel
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.android.Logger

/**
 * Device holds the detected cameras and the capabilities of the camera in use.
 */
data class Device(private val internalCameras: List<Camera>) : BaseAppModel() {

    enum class LensMode(val type: String) {
        LENS_1(STD_LENS_NAME), LENS_2(WIDE_LENS_NAME), LENS_3(TELE_LENS_NAME);
        override fun toString() = type
        /**
         * The type string is parsed by dropping the trailing "x", so "0.5x" becomes 0.5 and is
         * compared with 1: equal means normal, above means tele, below means wide.
         */
        fun isNormal() = IDENTITTY_AMPLIFICATION_LENS == type.removeSuffix("x").toFloat()
        fun isTele() = IDENTITTY_AMPLIFICATION_LENS < type.removeSuffix("x").toFloat()
        fun isWide() = IDENTITTY_AMPLIFICATION_LENS > type.removeSuffix("x").toFloat()
    }

    private var lensMode = LensMode.LENS_1
    var autoFocusSupported = true
    var manualFocusSupported = true
        get() = field && cameraMinFocusDistance != cameraMaxFocusDistance
    var isFlashSupported = true
    var cameraMinFocusDistance: Float? = null
    var cameraMaxFocusDistance: Float? = null
    var cameraMinZoom: Float = 1f
    var cameraMaxZoom: Float? = null
    var cameraMinISO: Int = 25
    var cameraMaxISO: Int = 1600
    var manualISOSupported = false
    var exposureCompensationSupported = false
    var cameraMinExposureCompensationValue = -12f
    var cameraMaxExposureCompensationValue = 12f
    private var frontCamera = false
    var isLegacyLocked = false

    /**
     * Returns the current camera data for the selected lens mode.
     * (Or, if only one camera is available it returns the only one it has.)
     */
    fun currentCamera(): Camera {
        val cameras = currentCameras()
        val defaultCamera = if (cameras.size == 0) {
            throw NoCamerasDetectedYetException("Device has no cameras detected")
        } else if (cameras.size == 1) {
            cameras[0]
        } else if (lensMode.isNormal()) {
            // Asume que el 0 es el normal (CHECAR STD!!!!)
            cameras[0]
        } else if (lensMode.isWide()) {
            // The wide lens is the one with the largest field of view
            cameras.maxBy { fieldOfView(it) }!!
        } else {
            // Tele is the camera with the narrowest field of view. A camera whose fov cannot be
            // read counts as 0.0, so it wins here and never wins the wide pick unless every camera
            // fails.
            cameras.minBy { fieldOfView(it) }!!
        }
        return defaultCamera
    }

    class NoCamerasDetectedYetException(message: String) : Exception(message)
    class NotDualLensCameraException(message: String?): Exception(message)

    private fun fieldOfView(camera: Camera): Double {
        return try {
            camera.fov()
        } catch (e: Camera.SensorPropertiesUnavailableException) {
            Logger.e(javaClass.simpleName, "Failed to get fov", e)
            0.0
        }
    }

    fun currentCameras(): List<Camera> = try {
        internalCameras.filter { it.frontal == frontCamera }
    } catch (e: Exception) {
        Logger.e(javaClass.simpleName, "Failed to get current cameras", e)
        emptyList()
    }

    fun isDual() = currentCameras().size == 2
    fun isTriple() = currentCameras().size == 3
    fun isCuadruple() = currentCameras().size == 4
    fun isUsingFront() = frontCamera
    fun isMultiLens() = currentCameras().size > 1
    fun supportsRaw(): Boolean = try {
        currentCamera().supportsRaw()
    } catch (e: Exception) {
        Logger.e(javaClass.simpleName, "Failed to check if current camera supports raw, returning false.", e)
        false
    }
    fun supportsHDRPlus() = DeviceUtils.supportsHDRPlus()

    fun supportsHDRPlusEnhanced() = DeviceUtils.supportsHDRPlusEnhanced()
    /**
     * Unlike supportsRaw, this lets NoCamerasDetectedYetException propagate.
     */
    fun supportsManualWhiteBalance() = currentCamera().supportsManualWhiteBalance()

    fun invertLens() {
        frontCamera = !frontCamera
    }

    /**
     * Handler of the lens mode.
     * @return current value of the new lensMode, or resets it if is more than the amount
     */
    @Throws(NotDualLensCameraException::class)
    fun nextLensMode(): LensMode {
        // Requires at least two cameras on the current facing.
        if (!isMultiLens()) {
            throw NotDualLensCameraException("Cannot change lens on a non dual camera")
        }
        // Cycle order is LENS_1, LENS_2, LENS_3 and back. LENS_3 is reached only with exactly
        // three cameras; with two or four, LENS_2 wraps to LENS_1.
        lensMode = when (lensMode) {
            LensMode.LENS_1 -> LensMode.LENS_2
            LensMode.LENS_2 -> if (isTriple()) {
                LensMode.LENS_3
            } else {
                LensMode.LENS_1
            }
            else -> LensMode.LENS_1
        }
        Logger.i(javaClass.simpleName, "dual lens mode is now ${lensMode()}")
        return lensMode
    }

    /**
     * Short method to set the dual lens mode to normal
     */
    fun resetLensMode() {
        lensMode = LensMode.LENS_1
    }

    fun lensMode(): String = lensMode.toString()

    companion object {
        const val STD_LENS_NAME = "1x"
        const val WIDE_LENS_NAME = "0.5x"
        const val TELE_LENS_NAME = "2x"
        const val IDENTITTY_AMPLIFICATION_LENS = 1f
    }
}
