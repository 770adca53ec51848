package com.renvara.momentprocamera.feature.camera.preview.draggable

/**
 * What a draggable indicator on the viewfinder sets: exposure only, focus and exposure together,
 * or focus only.
 */
enum class SplittingType {
    EXPOSURE, FOCUS_EXPOSURE, FOCUS
}
