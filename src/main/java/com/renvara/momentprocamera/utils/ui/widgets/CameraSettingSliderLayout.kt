/*
 * Wraps the slider view with two step buttons. The layout is inflated in init, and each button
 * moves the slider one position through stepBy. The other methods only restyle the container and
 * icons or force a redraw; no value is held here.
 */
package com.renvara.momentprocamera.utils.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.renvara.momentprocamera.R

/**
 * The manual-setting slider with its decrease/increase buttons, above the controls row. Photo
 * mode gives it a solid background, video mode a translucent one.
 */
class CameraSettingSliderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.view_camera_setting_slider, this)
        // The slider is looked up on each click; stepBy does nothing until the slider has a
        // listener.
        findViewById<ImageView>(R.id.decreaseValue).setOnClickListener { slider().stepBy(-1) }
        findViewById<ImageView>(R.id.increaseValue).setOnClickListener { slider().stepBy(1) }
    }

    private fun slider() = findViewById<CameraSettingSliderView>(R.id.slider)

    fun enableForPhoto() {
        findViewById<android.view.View>(R.id.clippedSliderContainer).setBackgroundColor(ContextCompat.getColor(context, R.color.MiddleBlack))
    }

    fun enableForVideo() {
        findViewById<android.view.View>(R.id.clippedSliderContainer).setBackgroundColor(ContextCompat.getColor(context, R.color.video_control_panel_background))
    }

    /**
     * Both arguments are drawable resource ids.
     */
    fun setIncreaseDecreaseIcons(decreaseRes: Int, increaseRes: Int) {
        findViewById<ImageView>(R.id.decreaseValue).setImageResource(decreaseRes)
        findViewById<ImageView>(R.id.increaseValue).setImageResource(increaseRes)
    }

    /**
     * Redraws the slider at the listener's current value.
     */
    fun updateValueSetting() {
        // No value is passed in: the slider reads it from its listener when it draws.
        slider().invalidate()
    }
}
