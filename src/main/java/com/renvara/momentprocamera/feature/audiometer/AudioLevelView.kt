/*
 * Custom view that draws a decibel meter. A green-to-red gradient fills the view, and the part
 * beyond the current level is erased to transparent. A 64-line grid and a coloured peak marker are
 * drawn on top. setMeterLevel stores a value, raises the held peak, and requests a redraw. onDraw
 * turns both the level and the peak into pixel lengths through calculateBarHeight. The orientation
 * attribute read at construction selects the vertical or horizontal layout for both the gradient
 * and the drawing.
 */
package com.renvara.momentprocamera.feature.audiometer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.renvara.base.utils.android.view.BaseCustomView
import com.renvara.momentprocamera.R
import kotlin.math.max

class AudioLevelView(context: Context, attrs: AttributeSet) : BaseCustomView(context, attrs) {

    private val meterPaint = Paint()
    private val peakPaint = Paint()
    private val linePaint = Paint()
    private val orientation: Int

    private val gradientDrawable: GradientDrawable

    /**
     * Levels are in dB, and -65 is the meter floor, so a new view starts with an empty bar and the
     * peak at the bottom.
     */
    private var meterLevel = -65.0
    private var peakMeterLevel = -65.0
    /**
     * Time the peak was last raised; onDraw uses it to let the peak fall back after one second.
     */
    private var peakLevelUpdateTime = System.currentTimeMillis()

    init {
        // Drawing into its own layer lets the SRC-mode transparent paint erase the gradient inside
        // this view's pixels.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val a = context.obtainStyledAttributes(attrs, R.styleable.AudioLevelView)
        // meterOrientation with a default of 1. A value of 1 draws vertically and any other value
        // draws horizontally.
        orientation = a.getInt(R.styleable.AudioLevelView_meterOrientation, 1)
        a.recycle()

        // SRC mode with a transparent colour replaces the pixels under the rectangle instead of
        // blending with them. This is what removes the gradient past the current level.
        meterPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC))
        meterPaint.color = Color.TRANSPARENT

        linePaint.color = ContextCompat.getColor(context, R.color.black_translucent3)
        linePaint.strokeWidth = 3f

        peakPaint.strokeWidth = 6f
        setBackgroundColor(Color.TRANSPARENT)

        gradientDrawable = createGradient()
    }

    /**
     * Clamps the value at -65 dB and normalises it to n in 0..1, then returns length*(10^n - 1)/9.
     * So -65 gives 0, 0 gives the full length, and -32.5 gives (3.162-1)/9 ≈ 0.24 of the length.
     * The "* height / height" cancels out, and values above 0 dB give more than the full length.
     */
    private fun calculateBarHeight(meterValue: Double): Float {
        val minDB = -65.0
        val maxDB = 0.0
        val normalisedValue = (max(meterValue, minDB) - minDB) / (maxDB - minDB)
        // ya I know, magic ratios
        return (if (orientation == 1) {
            height * Math.pow(
                10.0,
                (normalisedValue.toFloat() * height / height).toDouble()
            ) - height
        } else {
            width * Math.pow(
                10.0,
                (normalisedValue.toFloat() * width / width).toDouble()
            ) - width
        } / 9).toFloat()
    }

    /**
     * With four evenly spaced colours, green covers the first two thirds, then the gradient moves
     * to yellow and ends in red. It runs the same way the bar grows.
     */
    private fun createGradient(): GradientDrawable {
        val greenColour = ContextCompat.getColor(context, R.color.audio_meter_green)
        val yellowColour = ContextCompat.getColor(context, R.color.audio_meter_yellow)
        val redColour = ContextCompat.getColor(context, R.color.audio_meter_red)

        val gradientOrientation = if (orientation == 1) {
            GradientDrawable.Orientation.BOTTOM_TOP
        } else {
            GradientDrawable.Orientation.LEFT_RIGHT
        }

        return GradientDrawable(gradientOrientation, intArrayOf(greenColour, greenColour, yellowColour, redColour))
    }

    override fun onDraw(canvas: Canvas?) {
        // draw background
        super.onDraw(canvas)
        canvas?.let {
            gradientDrawable.setBounds(0, 0, width, height)
            gradientDrawable.setGradientCenter(width / 2f, height * 0.25f)
            gradientDrawable.draw(it)
        }

        // draw meter box
        val level = calculateBarHeight(meterLevel)
        // Vertical mode erases from the top down to height - level, leaving the bottom `level`
        // pixels of gradient. Horizontal mode erases from `level` to the right edge.
        if (orientation == 1) {
            canvas?.drawRect(0f, (0).toFloat(), width.toFloat(), height - level, meterPaint)
        } else {
            canvas?.drawRect(level, 0f, width.toFloat(), height.toFloat(), meterPaint)
        }

        // draw grid
        val moduloCount = 64
        // Lines are spaced 1/64 of the size apart; the last one lies on the far edge.
        for (i in 1..moduloCount) {
            val lineY = height.toFloat() / moduloCount * i
            val lineX = width.toFloat() / moduloCount * i
            if (orientation == 1) {
                canvas?.drawLine(0f, (lineY), width.toFloat(), (lineY), linePaint)
            } else {
                canvas?.drawLine(lineX, 0f, lineX, height.toFloat(), linePaint)
            }
        }

        // draw peak level marker
        if (System.currentTimeMillis() - peakLevelUpdateTime > 1000) {
            // A peak held for more than 1000 ms falls to the current level. The check runs only
            // during a draw.
            peakMeterLevel = meterLevel
        }

        // Marker colour thresholds: above -5 is red, above -15 is yellow, and anything else is
        // green. For example, -10 is yellow and -15 itself is green.
        peakPaint.color = when {
            peakMeterLevel > -5.0 -> ContextCompat.getColor(context, R.color.audio_meter_red)
            peakMeterLevel > -15.0 -> ContextCompat.getColor(context, R.color.audio_meter_yellow)
            else -> ContextCompat.getColor(context, R.color.audio_meter_green)
        }

        val peakLine = calculateBarHeight(peakMeterLevel)
        if (orientation == 1) {
            // The peak line sits at the same distance from the bottom (or left) edge as a bar at
            // that level.
            canvas?.drawLine(0f, (height - peakLine), width.toFloat(), (height - peakLine), peakPaint)
        } else {
            canvas?.drawLine(peakLine, 0f, peakLine, height.toFloat(), peakPaint)
        }
    }

    /**
     * A higher value raises the peak at once and restarts its one-second hold. Lower values only
     * move the bar.
     */
    fun setMeterLevel(level: Double) {
        meterLevel = level
        if (level > peakMeterLevel) {
            peakMeterLevel = level
            peakLevelUpdateTime = System.currentTimeMillis()
        }
        redraw()
    }
}
