package com.renvara.momentprocamera.data.domain

/**
 * Histogram bins and the largest bin, which the view scales every bar by.
 */
class HistogramData(private val bars: IntArray) {
    private val max: Int = bars.maxOrNull()?.coerceAtLeast(1) ?: 1

    fun getBars(): IntArray = bars

    fun getMax(): Int = max
}
