package com.renvara.momentprocamera.thirdparty.camera2kit.utils

import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics

object CameraUtils {

    /**
     * The sensor region for a digital zoom factor: the active array shrunk by the factor around its
     * centre. A factor of 1 is the whole active array; null when the camera does not report it.
     */
    @JvmStatic
    fun getCropRegion(characteristics: CameraCharacteristics, zoomFactor: Float): Rect? {
        val activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) ?: return null
        val factor = zoomFactor.coerceAtLeast(1f)
        val width = (activeArray.width() / factor).toInt()
        val height = (activeArray.height() / factor).toInt()
        val left = activeArray.left + (activeArray.width() - width) / 2
        val top = activeArray.top + (activeArray.height() - height) / 2
        return Rect(left, top, left + width, top + height)
    }
}
