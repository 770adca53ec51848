package com.renvara.momentprocamera.utils.ui.widgets

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import com.renvara.base.utils.android.view.BaseCustomView
import com.renvara.momentprocamera.R
import kotlin.math.min

/**
 * Custom view designed to draw different grid view overlays to help user with alignments.
 */
class GridOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseCustomView(
    context,
    attrs,
    defStyleAttr
) {

    private val linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var selectedGrid = ""

    private var squareMinX: Float = 0.toFloat()
    private var squareMinY: Float = 0.toFloat()
    private var squareMaxX: Float = 0.toFloat()
    private var squareMaxY: Float = 0.toFloat()
    private var thirdsMinX: Float = 0.toFloat()
    private var thirdsMinY: Float = 0.toFloat()
    private var thirdsMaxX: Float = 0.toFloat()
    private var thirdsMaxY: Float = 0.toFloat()
    private var goldenMinX: Float = 0.toFloat()
    private var goldenMinY: Float = 0.toFloat()
    private var goldenMaxX: Float = 0.toFloat()
    private var goldenMaxY: Float = 0.toFloat()

    // Current translation to be aplied in on drawing lines for current painted gird. Will
    // have always translated value.
    private var deltaX: Float = 0.toFloat()
    private var deltaY: Float = 0.toFloat()

    private var offset: Float = 0.toFloat()

    // Current square offset value
    private var squareOffset = 60

    init {
        linePaint.style = Paint.Style.STROKE
        linePaint.color = ContextCompat.getColor(context, R.color.LightGrey)
        linePaint.strokeWidth = resources.getDimension(R.dimen.grid_lines_width)
    }

    /**
     * Every branch subtracts the delta from the min edge and adds it to the max edge, so a
     * positive delta pushes lines outwards and 0 leaves them on their resting positions.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        when (selectedGrid) {
            GRID_SQUARE -> {
                canvas.drawLine(squareMinX - deltaX, squareMinY - deltaY, squareMinX - deltaX, squareMaxY + deltaY, linePaint)
                canvas.drawLine(squareMaxX + deltaX, squareMinY - deltaY, squareMaxX + deltaX, squareMaxY + deltaY, linePaint)

                canvas.drawLine(squareMinX - deltaX, squareMaxY + deltaY, squareMaxX + deltaX, squareMaxY + deltaY, linePaint)
                canvas.drawLine(squareMinX - deltaX, squareMinY - deltaY, squareMaxX + deltaX, squareMinY - deltaY, linePaint)
            }
            GRID_THIRDS -> {
                canvas.drawLine(thirdsMinX, deltaY, thirdsMinX, height - 1 - deltaY, linePaint)
                canvas.drawLine(thirdsMaxX, deltaY, thirdsMaxX, height - 1 - deltaY, linePaint)

                canvas.drawLine(offset / 2, thirdsMinY - deltaY, width - offset / 2, thirdsMinY - deltaY, linePaint)
                canvas.drawLine(offset / 2, thirdsMaxY + deltaY, width - offset / 2, thirdsMaxY + deltaY, linePaint)
            }
            GRID_GOLDEN -> {
                canvas.drawLine(goldenMinX - deltaX, 0f, goldenMinX - deltaX, height - 1f, linePaint)
                canvas.drawLine(goldenMaxX + deltaX, 0f, goldenMaxX + deltaX, height - 1f, linePaint)

                canvas.drawLine(offset / 2, goldenMinY - deltaY, width - offset / 2 - 1, goldenMinY - deltaY, linePaint)
                canvas.drawLine(offset / 2, goldenMaxY + deltaY, width - offset / 2 - 1, goldenMaxY + deltaY, linePaint)
            }
            else -> {
                canvas.drawLine(goldenMinX - deltaX, 0f, goldenMinX - deltaX, height - 1f, linePaint)
                canvas.drawLine(goldenMaxX + deltaX, 0f, goldenMaxX + deltaX, height - 1f, linePaint)

                canvas.drawLine(0f, goldenMinY - deltaY, width - 1f, goldenMinY - deltaY, linePaint)
                canvas.drawLine(0f, goldenMaxY + deltaY, width - 1f, goldenMaxY + deltaY, linePaint)
            }
        }
    }

    /**
     * Bounds are recomputed only once the view has a width, so draw calls made before the first
     * layout animate from zeros.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        if (width > 0) {
            // For 1080x1920 with squareOffset 60 and offset 0, squareSize is 1020, so the square
            // spans 30..1050 horizontally. width / 2 is integer division, so odd sizes drop half a
            // pixel.
            val squareSize = min(width, height) - squareOffset.toFloat()
            val squareOuter = squareSize / 2
            val outerSpacing = offset / 2
            squareMinX = width / 2 - squareOuter + outerSpacing
            squareMinY = height / 2 - squareOuter + outerSpacing
            squareMaxX = width / 2 + squareOuter - outerSpacing
            squareMaxY = height / 2 + squareOuter - outerSpacing

            // Thirds
            thirdsMinX = width / 3f
            thirdsMaxX = thirdsMinX * 2
            thirdsMinY = height / 3f
            thirdsMaxY = thirdsMinY * 2

            // Golden
            goldenMinX = width / 2.618f
            // 2.618 is 1.618 squared, so goldenMaxX equals width / 1.618 and goldenMinX +
            // goldenMaxX equals width; for width 1080 the lines sit near 412.5 and 667.5.
            goldenMaxX = goldenMinX * 1.618f
            goldenMinY = height / 2.618f
            goldenMaxY = goldenMinY * 1.618f
        }

        // Pointer events has never to go to this view. Events always has to be passed down.
        isEnabled = false
    }

    /**
     * Draws squared grid using current animation
     *
     * @param offset offset of the preview
     */
    fun drawSquares(offset: Float) {
        // offset and squareOffset are read only by onLayout here, so the square bounds change on
        // the next layout, while this animation uses the bounds from the previous one.
        this.offset = offset
        updateSquareOffset()
        selectedGrid = GRID_SQUARE

        // Starting one pixel past squareMinX places the left line at x = -1, just outside the
        // view, so it slides in to the square.
        animate(squareMinX + 1, 0f, squareMinY + 1, 0f)
    }

    /**
     * Sets current thirds grid value to be display with current animation
     *
     * @param offset offset of the preview
     */
    fun drawThirds(offset: Float) {
        this.offset = offset
        updateSquareOffset()
        selectedGrid = GRID_THIRDS

        // The horizontal lines start on the square's edges (thirdsMinY - deltaY equals squareMinY)
        // and move to the thirds; the vertical thirds lines do not use deltaX.
        animate(thirdsMinX - squareMinX, 0f, thirdsMinY - squareMinY, 0f)
    }

    /**
     * Sets current golden grid value to be display with current animation
     *
     * @param offset offset of the preview
     */
    fun drawGolden(offset: Float) {
        this.offset = offset
        updateSquareOffset()
        selectedGrid = GRID_GOLDEN

        // Both vertical lines start on the thirds lines: for width 1080, 412.5 - 52.5 is 360 and
        // 667.5 + 52.5 is 720.
        animate(goldenMinX - thirdsMinX, 0f, goldenMinY - thirdsMinY, 0f)
    }

    /**
     * Hide current grids with current animation
     *
     * @param offset offset of the preview
     */
    fun drawOff(offset: Float = 0f) {
        this.offset = offset
        updateSquareOffset()

        // Already hidden: no animation, only the visibility change.
        if (isOff()) {
            visibility = View.INVISIBLE
        } else {
            selectedGrid = ""

            // Ends with goldenMaxX + deltaX at width and goldenMinX - deltaX at 0, since width -
            // goldenMaxX equals goldenMinX.
            animate(0f, width - goldenMaxX, 0f, height - goldenMaxY)
        }
    }

    /**
     * Updates square offset value from the current preview offset.
     */
    private fun updateSquareOffset() {
        // A zero offset uses a fixed margin; otherwise 20% of the offset, truncated, e.g. 200
        // gives 40.
        squareOffset = if (offset == 0f) {
            30
        } else {
            (offset * 0.2f).toInt()
        }
    }

    /**
     * Animates this grid view
     *
     * @param xFrom Initial X position.
     * @param xTo   Final X position.
     * @param yFrom Initial Y position.
     * @param yTo   Final Y position.
     */
    private fun animate(xFrom: Float, xTo: Float, yFrom: Float, yTo: Float) {
        // Selects animator
        val pvh1 = PropertyValuesHolder.ofFloat("deltaX", xFrom, xTo)
        val pvh2 = PropertyValuesHolder.ofFloat("deltaY", yFrom, yTo)

        val animator = ValueAnimator()
        animator.setValues(pvh1, pvh2)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 250

        // Updates the translation values on every animation frame
        animator.addUpdateListener { animation ->
            deltaX = animation.getAnimatedValue("deltaX") as Float
            deltaY = animation.getAnimatedValue("deltaY") as Float

            redraw()
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                visibility = View.VISIBLE
            }

            // Visibility follows the selection when the animation ends, so a hide animation leaves
            // the view invisible and a draw animation leaves it visible.
            override fun onAnimationEnd(animator: Animator) {
                visibility = if (isOff()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }

            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationCancel(animator: Animator) {

            }
        })
        animator.start()
    }

    /**
     * @return `true` if no grid is beign painted. `false` otherwise
     */
    private fun isOff(): Boolean {
        return selectedGrid == ""
    }

    companion object {
        private const val GRID_SQUARE = "Square"
        private const val GRID_THIRDS = "Thirds"
        private const val GRID_GOLDEN = "Golden"
    }
}
