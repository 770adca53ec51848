package com.renvara.momentprocamera

/**
 * Attribute arrays of the app's custom views (the `<declare-styleable>` entries of
 * res/values/attrs_camera.xml), indexed as the views read them.
 */
object Styleables {
    @JvmField
    val UnderlinedTextView: IntArray = R.styleable.UnderlinedTextView

    @JvmField
    val AudioLevelView: IntArray = R.styleable.AudioLevelView
}
