/*
 * Accepts a size only when both sides are positive and VIDEO_ASPECT_RATIO.matches it. The &&
 * short-circuits, so a 0x0 or negative size is rejected before the ratio is checked.
 */
package com.renvara.momentprocamera.media.aspectratio.filter

import com.renvara.momentprocamera.aspectratio.AspectRatio
import com.renvara.momentprocamera.aspectratio.Size2

/**
 * Video sizes the app records: widescreen (16:9) ones.
 */
object CameraSizeFilter {
    private val VIDEO_ASPECT_RATIO = AspectRatio.of(16, 9)

    @JvmStatic
    fun isAccepted(size: Size2): Boolean = size.width > 0 && size.height > 0 && VIDEO_ASPECT_RATIO.matches(size)
}
