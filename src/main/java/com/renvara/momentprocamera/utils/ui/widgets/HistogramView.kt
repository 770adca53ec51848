/*
 * Draws a histogram as a row of vertical rounded lines rising from a shared baseline near the
 * bottom of the view. setData stores a HistogramData and invalidates, and onDraw then scales each
 * bar against the data's maximum. Nothing is drawn until data has been set.
 */
package com.renvara.momentprocamera.utils.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import com.renvara.momentprocamera.R
import com.renvara.base.utils.android.Logger as AppLogger
import com.renvara.momentprocamera.data.domain.HistogramData
import com.renvara.base.utils.android.view.BaseCustomView

class HistogramView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseCustomView(context, attrs, defStyle) {

    /**
     * Inset in pixels, loaded once in init, used both before the first bar and above the bottom
     * edge as the baseline offset.
     */
    private var padding: Float = 0.toFloat()

    private val barPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * The data set used by this histogram
     */
    private var histogramData: HistogramData? = null


    init {
        isEnabled = false
        padding = resources.getDimension(R.dimen.rounded_background_shaped_padding)
        barPaint.style = Paint.Style.STROKE
        barPaint.color = resources.getColor(R.color.white)
        barPaint.strokeWidth = resources.getDimension(R.dimen.histogram_bar_width)
        barPaint.strokeJoin = Paint.Join.ROUND
        barPaint.strokeCap = Paint.Cap.ROUND
    }

    /**
     * Set the data used by this histogram.
     *
     * @param histogramData the histogram data
     */
    fun setData(histogramData: HistogramData) {
        this.histogramData = histogramData
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // These sizes are read from resources on every draw, and barWidth is the same dimension
        // set as the stroke width in init, so bar centers sit one stroke plus one gap apart.
        val barWidth = resources.getDimension(R.dimen.histogram_bar_width)
        val barSpace = resources.getDimension(R.dimen.histogram_bar_space_width)
        val barMaxHeight = resources.getDimension(R.dimen.histogram_bar_height)
        val histogramHeight = resources.getDimension(R.dimen.histogram_height)

        if (histogramData != null) {
            val barsLength = histogramData!!.getBars().size
            for (i in 0 until barsLength) {
                val bar = histogramData!!.getBars()[i]
                val barScalar = barMaxHeight * bar
                // Center of bar i; for example padding 8, barWidth 4 and barSpace 2 give x = 10
                // for the first bar and 28 for the fourth.
                val x = (padding + barWidth / 2 + i * (barWidth + barSpace))
                // The line rises barMaxHeight × bar / max plus half a pixel above the baseline, so
                // a bar equal to the maximum gets the full bar height; for example max 100, bar 50
                // and height 80 give a 40.5 px line.
                canvas.drawLine(
                    x, histogramHeight - padding, x,

                    histogramHeight - padding - (barScalar / histogramData!!.getMax() + 0.5).toFloat(),
                    barPaint
                )
            }
        }

    }
}
