package com.renvara.momentprocamera.thirdparty.camera2kit.utils

import com.renvara.momentprocamera.aspectratio.AspectRatio

/**
 * The frame shapes of the two camera modes: photos are 4:3, videos 16:9.
 */
object AspectRatioGalleryFormat {
    @JvmField
    val PHOTO_ASPECT_RATIO: AspectRatio = AspectRatio.of(4, 3)
    @JvmField
    val VIDEO_ASPECT_RATIO: AspectRatio = AspectRatio.of(16, 9)
}
