package com.renvara.momentprocamera.data.domain

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata

/**
 * One camera of the device with its characteristics.
 */
class Camera(val cameraId: String, val characteristics: CameraCharacteristics, val frontal: Boolean = false) {

    class SensorPropertiesUnavailableException(message: String) : Exception(message)

    private fun capabilities(): IntArray = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) ?: IntArray(0)

    /**
     * Monochrome sensors report the MONOCHROME capability (API 28 and later).
     */
    val isMonochrome: Boolean
        get() = capabilities().contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MONOCHROME)

    fun supportsRaw(): Boolean = capabilities().contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW)

    /**
     * Manual white balance needs manual post-processing (colour correction gains and transform).
     */
    fun supportsManualWhiteBalance(): Boolean =
            capabilities().contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_POST_PROCESSING)

    /**
     * Ratio of a 35 mm frame diagonal (43.27 mm) to the sensor diagonal; 1 when the sensor size is unknown.
     */
    fun focalLengthCutFactor(): Float {
        val size = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE) ?: return 1f
        val diagonal = Math.hypot(size.width.toDouble(), size.height.toDouble())
        return if (diagonal > 0) (FULL_FRAME_DIAGONAL / diagonal).toFloat() else 1f
    }

    /**
     * Horizontal field of view in degrees, from the sensor width and the first focal length.
     */
    @Throws(SensorPropertiesUnavailableException::class)
    fun fov(): Double {
        val size = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
        val focalLength = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)?.firstOrNull()
        if (size == null || focalLength == null || focalLength <= 0f) {
            throw SensorPropertiesUnavailableException("Camera $cameraId reports no sensor size or focal length")
        }
        return Math.toDegrees(2 * Math.atan(size.width / (2.0 * focalLength)))
    }

    override fun toString() = "Camera(id=$cameraId, frontal=$frontal)"

    companion object {
        private const val FULL_FRAME_DIAGONAL = 43.27
    }
}
