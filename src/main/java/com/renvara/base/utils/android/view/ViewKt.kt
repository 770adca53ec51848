package com.renvara.base.utils.android.view

import android.view.View

/**
 * Возвращает позицию View по оси Y относительно краёв экрана.
 */
fun View.getScreenY(): Int {
    val location = IntArray(2)
    this.getLocationOnScreen(location)
    // location[0] is x and location[1] is y, in screen pixels.
    return location[1]
}
