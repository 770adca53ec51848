package com.renvara.momentprocamera.feature.camera.preview.overlay

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * Floating container over the viewfinder holding the real-time info: the panel selector and the
 * recording info, histogram and waveform views.
 */
class ViewfinderMetricsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr)
