/*
 * Maps between slider positions and setting values through the listener alone. positions, valueAt
 * and currentIndex are shared by the buttons (stepBy), dragging (onTouchEvent) and drawing
 * (onDraw). The view keeps no value of its own, so each call reads the listener's current state.
 */
package com.renvara.momentprocamera.utils.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.renvara.base.utils.android.view.BaseCustomView
import com.renvara.momentprocamera.R
import kotlin.math.roundToInt

/**
 * Horizontal slider of the selected manual setting. The listener gives the range (min..max in
 * steps of the block unit, or a list of custom values) and the current value; dragging picks the
 * value under the finger and reports it through onSliderValueChange.
 */
class CameraSettingSliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseCustomView(context, attrs, defStyleAttr) {

    interface Listener {
        fun getBlockUnitValue(): Float
        /**
         * This default gives the same linear values as valueAt uses for a non-custom range.
         */
        fun getCustomValue(index: Int): Float = minValue() + index * getBlockUnitValue()
        fun getCustomValuesQty(): Int
        fun isCustomRange(): Boolean
        fun minValue(): Int
        fun maxValue(): Int
        fun currentValue(): Float
        fun floorCustomValueIndex(value: Float): Int
        fun onSliderValueChange(newValue: Float)
    }

    private var listener: Listener? = null
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.slider_secondary_line)
        strokeWidth = 2f
    }
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.White)
        strokeWidth = 6f
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
        redrawThrottled()
    }

    /**
     * Number of positions of the slider: the custom values, or the steps between min and max.
     */
    private fun positions(l: Listener): Int {
        return if (l.isCustomRange()) {
            l.getCustomValuesQty()
        } else {
            val step = l.getBlockUnitValue()
            // Example: min 100, max 3200, step 100 gives 3100 / 100 + 1 = 32 positions. A step of
            // zero or less gives 0, which disables stepping, touch and ticks.
            if (step <= 0f) 0 else ((l.maxValue() - l.minValue()) / step).roundToInt() + 1
        }
    }

    private fun valueAt(l: Listener, index: Int): Float {
        return if (l.isCustomRange()) l.getCustomValue(index) else l.minValue() + index * l.getBlockUnitValue()
    }

    private fun currentIndex(l: Listener): Int {
        return if (l.isCustomRange()) {
            l.floorCustomValueIndex(l.currentValue())
        } else {
            val step = l.getBlockUnitValue()
            // Rounds to the nearest step: min 100, step 100 and current 150 give 0.5, which rounds
            // to 1. A value outside the range gives an index outside 0 until count, which the
            // callers clamp.
            if (step <= 0f) 0 else ((l.currentValue() - l.minValue()) / step).roundToInt()
        }
    }

    /**
     * Moves the value one position left (-1) or right (+1) and reports it.
     */
    fun stepBy(delta: Int) {
        val l = listener ?: return
        val count = positions(l)
        if (count <= 0) return
        // At an end the index is clamped: at index 31 of 32, +1 stays at 31, and that value is
        // still reported.
        val index = (currentIndex(l) + delta).coerceIn(0, count - 1)
        l.onSliderValueChange(valueAt(l, index))
        redrawThrottled()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val l = listener ?: return false
        val count = positions(l)
        // Touches are ignored before layout, so a width of zero is never divided by.
        if (count <= 0 || width == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val fraction = (event.x / width).coerceIn(0f, 1f)
                // Example: width 300, 32 positions, x 150 gives 0.5 * 31 = 15.5, which rounds to
                // index 16.
                val index = (fraction * (count - 1)).roundToInt()
                // Only a change of position is reported, so a drag within one position does not
                // repeat the same value.
                if (index != currentIndex(l)) {
                    l.onSliderValueChange(valueAt(l, index))
                    redrawThrottled()
                }
                // The parent may not intercept the gesture while the finger is down; that is
                // released on ACTION_UP. ACTION_CANCEL falls through to the default handling.
                parent?.requestDisallowInterceptTouchEvent(event.actionMasked != MotionEvent.ACTION_UP)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val l = listener ?: return
        val count = positions(l)
        val middle = height / 2f
        canvas.drawLine(0f, middle, width.toFloat(), middle, linePaint)
        // With zero or one position only the base line is drawn, which also avoids dividing by
        // zero below.
        if (count <= 1) return
        val gap = width.toFloat() / (count - 1)
        // Ticks: at most one every 8 px so dense ranges stay readable.
        val every = maxOf(1, (8f / gap).toInt() + 1)
        for (i in 0 until count step every) {
            canvas.drawLine(i * gap, middle - height / 6f, i * gap, middle + height / 6f, linePaint)
        }
        // The marker is clamped to the ends when the current value lies outside the range.
        val x = currentIndex(l).coerceIn(0, count - 1) * gap
        canvas.drawLine(x, height / 6f, x, height * 5 / 6f, markPaint)
    }
}
