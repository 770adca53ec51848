package com.renvara.momentprocamera.data.domain

import com.renvara.momentprocamera.aspectratio.Size2

/**
 * A video resolution with the frame rates a lens records it at.
 */
data class ResInfo(var resolution: Size2 = Size2(), var fpsSupported: List<Int> = mutableListOf()) {

    /**
     * "1920x1080" form of the resolution.
     */
    fun parseResolution(): String = "${resolution.width}x${resolution.height}"
}
