package com.renvara.momentprocamera.business.helpers.video.desqueezing.postprocessing.composer

/**
 * STAND-IN (with GpuMp4Composer) for the GPU video composer's fill modes: how the source frame is
 * placed in the output size. CUSTOM stretches it to the size given.
 */
enum class FillMode {
    CUSTOM
}
