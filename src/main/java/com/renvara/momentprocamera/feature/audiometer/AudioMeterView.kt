/*
 * Two-channel meter layout. Each value goes to both the left and right AudioLevelView, and a held
 * peak is shown as text with two decimals. The text updates when a new high arrives, or once the
 * held peak is more than one second old.
 */
package com.renvara.momentprocamera.feature.audiometer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.ViewIds

class AudioMeterView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Starts below the -65 dB meter floor, so the first value always becomes the peak and is
     * displayed.
     */
    private var peakMeterLevel = -100.0
    private var peakLevelUpdateTime = System.currentTimeMillis()

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_audio_meter, this, true)
    }

    private fun displayLevelText() {
        val text = String.format("%.2f", peakMeterLevel)
        val levelTextView = findViewById<TextView>(ViewIds.current_level_text)
        levelTextView.text = resources.getString(R.string.audio_meter_header, text)
    }

    /**
     * Both channels get the same value, and both views are looked up by id on every call.
     */
    fun setMeterValue(value: Double) {
        val leftChannel = findViewById<AudioLevelView>(ViewIds.left_channel_meter)
        val rightChannel = findViewById<AudioLevelView>(ViewIds.right_channel_meter)

        leftChannel.setMeterLevel(value)
        rightChannel.setMeterLevel(value)

        if (value > peakMeterLevel) {
            peakMeterLevel = value
            peakLevelUpdateTime = System.currentTimeMillis()
            displayLevelText()
        } else if (System.currentTimeMillis() - peakLevelUpdateTime > 1000) {
            peakMeterLevel = value
            displayLevelText()
        }
    }
}
