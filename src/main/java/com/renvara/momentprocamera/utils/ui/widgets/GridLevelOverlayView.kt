/*
 * Draws a camera framing overlay. When the tilt offsets are small it shows a bubble level: a fixed
 * reference circle and a moving circle. Otherwise it shows a horizon level made of corner
 * brackets, rotated by a smoothed device rotation. The grid mode picks square, thirds or
 * golden-ratio brackets. The sensor setters store their values and then ask for a throttled
 * redraw, and onDraw chooses the level from the tilt offsets. onLayout computes the bracket
 * geometry once and keeps it until reset() clears the zero-valued sentinels. The two levels
 * cross-fade by paint alpha around an offset of 255.
 */
package com.renvara.momentprocamera.utils.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.renvara.base.utils.android.view.BaseCustomView
import app.math.RollingAverage
import com.renvara.momentprocamera.R
import kotlin.math.abs
import kotlin.math.min

class GridLevelOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseCustomView(context, attrs, defStyleAttr) {

    /**
     * Bubble offsets in view pixels, at 8 per tilt unit. They place the moving circle and drive
     * the alpha cross-fade between the two levels.
     */
    private var deltaX: Float = 0f
    private var deltaY: Float = 0f
    private var deviceRotation: Double = 0.0
    private var filteredRotation: Double = 0.0
    private var lastAverageRotation: Double = 0.0
    /**
     * Stays null until layout or calculateCenterPoint() sets it, and onDraw draws nothing while it
     * is null.
     */
    private var centerPoint: Pair<Float, Float>? = null
    /**
     * A value of zero means the square rectangle is not yet computed, and onLayout recomputes it
     * only then.
     */
    private var halfDistance: Float = 0f
    private var goldenCenterX: Float = 0f
    private var goldenCenterY: Float = 0f
    private var squareRectLeft: Float = 0f
    private var squareRectTop: Float = 0f
    private var squareRectRight: Float = 0f
    private var squareRectBottom: Float = 0f
    private var thirdsRectLeft: Float = 0f
    private var thirdsRectTop: Float = 0f
    private var thirdsRectRight: Float = 0f
    private var thirdsRectBottom: Float = 0f
    private var squareOffset: Int = 30
    private var gridMode: Int = 0
    private val increasingAverage = RollingAverage(30)
    /**
     * Changing offset after the first layout does not resize the square, because halfDistance
     * stays cached until reset() zeroes it.
     */
    var offset: Float = 0f
        set(value) {
            field = value
            updateSquareOffset()
        }
    private val centeredPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.Cyan)
        strokeWidth = 6f
    }
    private var lastUpdate: Long = 0L
    private val defaultPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.LightGrey)
        strokeWidth = 2f
    }
    /**
     * Points at one of the two shared Paint objects. Alpha changes persist on them, so each draw
     * path sets alpha again before it draws.
     */
    private var usePaint = defaultPaint

    companion object

    /**
     * Smooths in two stages: a half-step low-pass, then the rolling average. For example, a
     * rotation of 10 with a filtered value of 0 gives 5, which is added to the window.
     */
    private fun drawLevel(canvas: Canvas, centerX: Float, centerY: Float) {
        lastAverageRotation = lowPass(deviceRotation, filteredRotation)
        increasingAverage.add(lastAverageRotation)
        filteredRotation = increasingAverage.average
        canvas.save()
        setPaintForHorizonLevel()
        setHorizonPaintAlpha(usePaint)
        // Grid mode 0 or any unknown mode draws no brackets, yet the filter still advances.
        canvas.rotate(filteredRotation.toFloat(), centerX, centerY)
        if (gridMode == 1) {
            drawSquareHorizonLevel(canvas)
        } else if (gridMode == 2) {
            drawThirdsHorizonLevel(canvas, centerX, centerY)
        } else if (gridMode == 3) {
            drawGoldenRatioHorizonLevel(canvas, centerX, centerY)
        }
        canvas.restore()
    }

    private fun drawLevelReference(canvas: Canvas, centerX: Float, centerY: Float) {
        setMacroAndSkypPaintAlpha(defaultPaint)
        canvas.drawCircle(centerX, centerY, 45f, defaultPaint)
    }

    private fun drawThirdsHorizonLevel(canvas: Canvas, centerX: Float, centerY: Float) {
        canvas.save()
        var left: Float
        var right: Float
        var top: Float
        var bottom: Float
        // Past ±45 degrees the rectangle is transposed. On a 1080x1920 view the 360x640 thirds box
        // becomes 640 wide and 360 tall around the center, so after the near-90 rotation it still
        // looks portrait.
        if (!(filteredRotation < -45 || filteredRotation > 45)) {
            left = thirdsRectLeft
            top = thirdsRectTop
            right = thirdsRectRight
            bottom = thirdsRectBottom
        } else {
            // Rotated past 45 degrees: swap the rectangle's width and height around the center
            val width = thirdsRectRight - thirdsRectLeft
            val height = thirdsRectBottom - thirdsRectTop
            left = centerX - height / 2
            top = centerY - width / 2
            right = left + height
            bottom = top + width
        }

        canvas.drawPath(
            createCornersPath(
                left,
                top,
                right,
                bottom,
                75f
            ), usePaint
        )

        canvas.restore()
    }

    private fun setPaintForHorizonLevel() {
        usePaint = if (isHorizonLevelAligned()) centeredPaint else defaultPaint
    }

    private fun setPaintForMacroAndSkyLevel() {
        usePaint = if (isMacroOrSkyLevelCentered()) centeredPaint else defaultPaint
    }

    /**
     * Alpha is 255 minus the larger offset for the bubble and the larger offset minus 255 for the
     * horizon, so this threshold is where the two levels swap.
     */
    private fun shouldDrawMacroOrSky(): Boolean = abs(deltaY) < 255 && abs(deltaX) < 255

    private fun updateSquareOffset() {
        // For example, an offset of 200 gives (200 × 0.22).toInt() = 44.
        squareOffset = if (offset == 0f) 30 else (offset * 0.22f).toInt()
    }

    private fun setHorizonPaintAlpha(paint: Paint) {
        setupAlpha(paint)
        // Fade out the horizon level when the device is close to upside down
        if (paint.alpha > 0) {
            // Near upside down the alpha is replaced. At 135 degrees it is 255 - (-5 + 215) = 45,
            // at 150 it is 30, and at 180 or more it is clamped to 0.
            if (deviceRotation >= 135 || deviceRotation <= -135) {
                val newAlpha = 255 - ((abs(deviceRotation) - 140).toInt() + 215)
                if (newAlpha < 0) {
                    paint.alpha = 0
                } else {
                    paint.alpha = newAlpha
                }
            }
        }
    }

    private fun setMacroAndSkypPaintAlpha(paint: Paint) {
        // Takes the larger offset despite the name. For example, offsets 100 and -40 give an alpha
        // of 155.
        val smaller = Math.max(abs(deltaX), abs(deltaY)).toInt()
        if (smaller > 255) {
            paint.alpha = 0
        } else {
            paint.alpha = 255 - smaller
        }
    }

    private fun setupAlpha(paint: Paint) {
        val smaller = Math.max(abs(deltaX), abs(deltaY)).toInt()
        // The horizon stays invisible inside the bubble range. A larger offset of 300 gives alpha
        // 45, and 510 or more gives the full 255.
        val newAlpha = smaller - 255
        if (newAlpha <= 0) {
            paint.alpha = 0
        } else if (newAlpha < 1 || newAlpha > 254) {
            paint.alpha = 255
        } else {
            paint.alpha = newAlpha
        }
    }

    /**
     * Only clears the sentinels. The next onLayout then recomputes the center and every rectangle,
     * and this call does not request a layout itself.
     */
    fun reset() {
        centerPoint = null
        halfDistance = 0f
        thirdsRectLeft = 0f
        goldenCenterX = 0f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val centerPoint = this.centerPoint

        if (centerPoint != null) {
            if (shouldDrawMacroOrSky()) {
                drawLevelReference(canvas, centerPoint.first, centerPoint.second)
                drawMacroLevel(canvas, centerPoint.first, centerPoint.second)
            } else {
                drawLevel(canvas, centerPoint.first, centerPoint.second)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (width > 0) {
            if (centerPoint == null) {
                calculateCenterPoint()
            }
            if (halfDistance == 0f) {
                // Example on a 1080x1920 view with offset 0 and squareOffset 30: (1080 - 30) / 2 =
                // 525, so the square spans 15 to 1065 horizontally. Here width / 2 is integer
                // division.
                halfDistance = (min(width, height) - offset - squareOffset) / 2
                squareRectLeft = width / 2 - halfDistance
                squareRectTop = height / 2 - halfDistance
                squareRectRight = width / 2 + halfDistance
                squareRectBottom = height / 2 + halfDistance
            }
            if (thirdsRectLeft == 0f) {
                // The thirds box is the middle cell of a 3x3 grid. A thirdsRectLeft of zero marks
                // it as not computed.
                thirdsRectLeft = width / 3f
                thirdsRectTop = height / 3f
                thirdsRectRight = thirdsRectLeft + width / 3f
                thirdsRectBottom = thirdsRectTop * 2
            }
            if (goldenCenterX == 0f) {
                goldenCenterX = (width / 2.618f) + squareOffset / 2
                goldenCenterY = (height / 2.618f)
            }
        }
        isEnabled = false
    }

    private fun drawGoldenRatioHorizonLevel(canvas: Canvas, centerX: Float, centerY: Float) {
        canvas.save()
        // The golden-ratio box is recomputed on every draw from the view size. At a width of 1080
        // it spans about 412.5 to 667.5.
        var left = (width / 2.618f)
        var top = (height / 2.618f)
        var right = left * 1.618f
        var bottom = top * 1.618f
        if (filteredRotation < -45 || filteredRotation > 45) {
            val width = right - left
            val height = bottom - top
            left = centerX - height / 2
            top = centerY - width / 2
            right = left + height
            bottom = top + width
        }
        canvas.drawPath(
            createCornersPath(left, top, right, bottom, 50f), usePaint
        )
        canvas.restore()
    }

    private fun isHorizonLevelAligned(): Boolean {
        // Counts as aligned within one degree of level or of ±90. For example, -89.5 gives 90 -
        // 89.5 = 0.5.
        return filteredRotation >= -1
                && filteredRotation <= 1
                || (90 - abs(filteredRotation) >= -1
                && 90 - abs(filteredRotation) <= 1)
    }

    /**
     * The moving circle is offset from the center by the tilt deltas. It turns cyan within 8
     * pixels of center.
     */
    private fun drawMacroLevel(canvas: Canvas, centerX: Float, centerY: Float) {
        setPaintForMacroAndSkyLevel()
        setMacroAndSkypPaintAlpha(usePaint)
        canvas.drawCircle(centerX + deltaX, centerY + deltaY, 45f, usePaint)
    }

    private fun drawSquareHorizonLevel(canvas: Canvas) {
        canvas.save()
        canvas.drawPath(
            createCornersPath(
                squareRectLeft,
                squareRectTop,
                squareRectRight,
                squareRectBottom,
                100f
            ), usePaint
        )
        canvas.restore()
    }

    // Within 1 degree (8 view units per degree), as the horizon level counts as aligned.
    private fun isMacroOrSkyLevelCentered(): Boolean =
        abs(deltaX) <= 8 && abs(deltaY) <= 8

    /**
     * Builds four separate L-shaped brackets whose arms are cornerWidth long. Each moveTo starts a
     * new segment, so the corners are never joined by edges.
     */
    private fun createCornersPath(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        cornerWidth: Float,
    ): Path {
        val cornersPath = Path()
        cornersPath.moveTo(left, top + cornerWidth)
        cornersPath.lineTo(left, top)
        cornersPath.lineTo(left + cornerWidth, top)
        cornersPath.moveTo(right - cornerWidth, top)
        cornersPath.lineTo(right, top)
        cornersPath.lineTo(right, top + cornerWidth)
        cornersPath.moveTo(left, bottom - cornerWidth)
        cornersPath.lineTo(left, bottom)
        cornersPath.lineTo(left + cornerWidth, bottom)
        cornersPath.moveTo(right - cornerWidth, bottom)
        cornersPath.lineTo(right, bottom)
        cornersPath.lineTo(right, bottom - cornerWidth)
        return cornersPath
    }

    fun calculateCenterPoint() {
        val centerX = width / 2f
        val centerY = height / 2f
        centerPoint = Pair(centerX, centerY)
    }

    fun updateDeviceTilt(newX: Float, newY: Float) {
        // The x offset comes from newY scaled by -8. The y offset instead goes through the
        // 180-degree shift in skyFactor.
        val factor = 8f * -1
        deltaX = newY * factor
        deltaY = skyFactor(newX)

        refreshLayout()
    }

    /**
     * Both axes are scaled by +8 with no 180-degree shift.
     */
    fun updateDeviceTiltInverted(newX: Float, newY: Float) {
        val factor = 8f * 1
        deltaX = newY * factor
        deltaY = newX * factor
        refreshLayout()
    }

    fun setDeviceRotation(rotation: Double) {
        deviceRotation = rotation
        refreshLayout()
    }

    // Shifts the value by 180 degrees towards zero and scales it to view offset
    private fun skyFactor(newX: Float): Float {
        // Maps values near ±180 to near zero. For example, -175 gives 5 and then 40 pixels, and
        // 170 gives -10 and then -80.
        val adjustB =
            if (newX < 0) {
                newX + 180
            } else {
                newX - 180
            }

        return adjustB * 8f * 1
    }

    // Redraws at most once every 25 ms
    override fun refreshLayout() {
        val currentTimeMillis = System.currentTimeMillis()
        // Calls within 25 ms of the last accepted one are dropped, not deferred. Values from a
        // dropped call appear only when a later call passes the throttle.
        if (currentTimeMillis - lastUpdate > 25) {
            lastUpdate = currentTimeMillis
            post { super.refreshLayout() }
        }
    }

    /**
     * Stores the mode without requesting a redraw, so the new grid appears on the next refresh.
     */
    fun onGridChangeRequested(mode: Int) {
        gridMode = mode
    }

    private fun lowPass(input: Double, output: Double): Double {
        val alpha = 0.5f
        // With an alpha of 0.5 the result moves halfway toward the input. For example, an input of
        // 10 and an output of 2 give 6.
        return output + alpha * (input - output)
    }

}
