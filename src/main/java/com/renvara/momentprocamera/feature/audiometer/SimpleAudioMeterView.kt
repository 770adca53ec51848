/*
 * Single-channel meter layout that inflates its own layout vertically and forwards each value to
 * its one AudioLevelView.
 */
package com.renvara.momentprocamera.feature.audiometer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.ViewIds

class SimpleAudioMeterView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_simple_audio_meter, this, true)
    }

    /**
     * The view is looked up by id on every call. There is no peak text here; AudioLevelView draws
     * its own peak marker.
     */
    fun setMeterValue(value: Double) {
        val audioLevel = findViewById<AudioLevelView>(ViewIds.single_channel_meter)
        audioLevel.setMeterLevel(value)
    }
}
