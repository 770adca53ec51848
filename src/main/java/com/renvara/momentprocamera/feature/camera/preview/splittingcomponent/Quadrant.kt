package com.renvara.momentprocamera.feature.camera.preview.splittingcomponent

/**
 * Quarter of the viewfinder a point lies in.
 */
enum class Quadrant {
    TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT
}
