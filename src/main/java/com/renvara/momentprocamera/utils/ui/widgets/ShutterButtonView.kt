package com.renvara.momentprocamera.utils.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.renvara.base.utils.android.Logger
import com.renvara.base.utils.android.view.BaseRelativeLayoutCustomView
import com.renvara.momentprocamera.R

/**
 * Shutter button view. Shows the full shutter state and its status.
 *
 * This View is responsible to manage the state of the shutter button.
 * Shutter View has a state with different behaviours depending on the current camera
 * feature enabled and interactions with the user.
 *
 * The Shutter button can be:
 * closed, opening, opened, closing, filling, or currently shooting (camera or video).
 *
 * In case of a shoot action it will fill a border ring to indicate the remaining time
 * until the real frame shoot or the video recording start.
 */
class ShutterButtonView @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0)
    : BaseRelativeLayoutCustomView(context, attrs, defStyleAttr) {

    private val buttonBorderLine: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val circleStrokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val lineFillingPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val circlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val circleFillingPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var circleX = 0f
    private var circleY = 0f
    private var fillingEndAngle = 0f
    private var animationPace = 0f
    private var clickAnimationRadius = 0f
    private var maxClickAnimationPace = 0f
    private var maxCircleFillingRadius = 0f

    private var video = false
    private var shutterState = ShuttleState.CLOSED

    /**
     * Listener used to listen and broadcast events from this view.
     */
    var listener: Listener? = null

    /**
     * Construct the view and set up the paints.
     */
    init {
        // The view starts disabled, so touches are ignored until enable(true).
        enable(false)
        // A ViewGroup skips onDraw unless told otherwise, and the state machine advances there.
        setWillNotDraw(false)

        // Filling border
        lineFillingPaint.style = Paint.Style.STROKE
        lineFillingPaint.color = ContextCompat.getColor(context, R.color.shuttle_button_filling)
        lineFillingPaint.strokeWidth = resources.getDimension(R.dimen.shutter_stroke_width)

        // Border
        buttonBorderLine.style = Paint.Style.STROKE
        buttonBorderLine.color = ContextCompat.getColor(context, R.color.DarkGrey)
        buttonBorderLine.strokeWidth = resources.getDimension(R.dimen.shutter_border_stroke_width)

        // Inner border
        circleStrokePaint.style = Paint.Style.STROKE
        circleStrokePaint.color = ContextCompat.getColor(context, R.color.slider_secondary_line)
        circleStrokePaint.strokeWidth = resources.getDimension(R.dimen.shutter_stroke_width)

        // Inner Stroke
        linePaint.style = Paint.Style.STROKE
        linePaint.color = ContextCompat.getColor(context, R.color.White)
        linePaint.strokeWidth = resources.getDimension(R.dimen.shutter_stroke_width)

        // Inner Fill
        circlePaint.style = Paint.Style.FILL
        circlePaint.color = ContextCompat.getColor(context, R.color.Transparent)

        // Click Circle
        circleFillingPaint.style = Paint.Style.FILL
        circleFillingPaint.color = ContextCompat.getColor(context, R.color.shuttle_circle_filling)
    }

    /**
     * Draw the static button and, when not recording video, the click animation circle.
     */
    private fun drawDynamicButton(canvas: Canvas, cx: Float, cy: Float) {
        Logger.d(javaClass.simpleName, "Circle animation pace=${animationPace} currentRadious=$clickAnimationRadius")

        drawStaticButton(canvas, cx, cy)

        // The listener must be set before the view is drawn, because `!!` throws when it is null.
        if (!listener?.isRecordingVideo()!!) {
            canvas.drawCircle(cx, cy, clickAnimationRadius, circleFillingPaint)
        }
    }

    /**
     * Draw the static button depending if recording video or not.
     */
    private fun drawStaticButton(canvas: Canvas, cx: Float, cy: Float) {
        if (!video) {
            // Insetting by half the stroke width keeps the whole stroke inside the view bounds.
            // The outer border is drawn only in camera mode.
            canvas.drawArc(buttonBorderLine.strokeWidth / 2, buttonBorderLine.strokeWidth / 2,
                    width - buttonBorderLine.strokeWidth / 2, height - buttonBorderLine.strokeWidth / 2,
                    0f, 360f, false, buttonBorderLine)
        }

        canvas.drawArc(borderOffset + circleStrokePaint.strokeWidth / 2, borderOffset + circleStrokePaint.strokeWidth / 2,
                width - borderOffset - circleStrokePaint.strokeWidth / 2, height - borderOffset - circleStrokePaint.strokeWidth / 2,
                0f, 360f, false, circleStrokePaint)

        if (listener?.isRecordingVideo()!!) {
            // The offsets are half the radius, so the video square has a side equal to the radius:
            // r = 36 gives a 36×36 square.
            canvas.drawRoundRect(cx - maxCircleFillingRadius / 2, cy - maxCircleFillingRadius / 2, cx + maxCircleFillingRadius / 2, cy + maxCircleFillingRadius / 2, cornerRadius, cornerRadius, circleFillingPaint)
        } else {
            canvas.drawCircle(cx, cy, maxCircleFillingRadius, circlePaint)
        }
    }

    /**
     * Updates the state of the shutter button view.
     *
     * Starting from the current state, the view is able to "move" the current position
     * and update to the state following the current one in the finite state machine.
     *
     * Animations are based on the current Animation pace and current radius.
     *
     * When needed will perform a Shoot.
     */
    private fun calculateStateBasedOnPaceAndRadius() {
        Logger.info(javaClass.simpleName, "Shutter View calculating state. Current $shutterState")

        // Think about it as a finite state machine
        when (shutterState) {
            // Previous: CLOSED
            ShuttleState.CLOSED -> {
                // Consider if you can still start the animation from previous state
                if (clickAnimationRadius < maxCircleFillingRadius && animationPace > 0) {
                    shutterState = ShuttleState.OPENING
                }
            }

            // Previous: OPENING
            ShuttleState.OPENING -> {
                moveShuttle()

                // When the animation should no more continue -> set to opened
                if (clickAnimationRadius == maxCircleFillingRadius) {
                    animationPace = 0f
                }
                if (clickAnimationRadius == maxCircleFillingRadius && animationPace == 0f) {
                    shutterState = ShuttleState.OPENED
                }
            }

            // Previous: OPENED
            ShuttleState.OPENED -> {
                // Consider if there is some filling animation going on -> go to filling
                if (fillingEndAngle > 0f) {
                    shutterState = ShuttleState.FILLING
                }
                // Consider if you have to start the closing if there is no animation to do
                else if (clickAnimationRadius > 0f && animationPace < 0) {
                    // Recursing runs the SHOOTING branch in this same pass, so the shot fires and
                    // the state becomes CLOSING without waiting for another draw.
                    shutterState = ShuttleState.SHOOTING
                    calculateStateBasedOnPaceAndRadius()
                }
            }

            // Previous: FILLING
            ShuttleState.FILLING -> {
                // Consider if to go to shoot state
                if (fillingEndAngle == 0f) {
                    // A negative pace is set before shooting so that CLOSING shrinks the circle
                    // back to 0.
                    setupShuttleMovementPace(true)
                    shutterState = ShuttleState.SHOOTING
                    calculateStateBasedOnPaceAndRadius()
                } else {
                    moveBorder()
                }
            }

            // Previous: SHOOTING
            ShuttleState.SHOOTING -> {
                // Integer division: 3000 ms logs as 3 and 500 ms as 0.
                Logger.info(javaClass.simpleName, "Shooting click after ${listener?.currentDelay()!! / 1000} seconds")
                shoot()

                // Immediately set the Shuttle State to Closing
                shutterState = ShuttleState.CLOSING
            }

            // Previous: CLOSING
            ShuttleState.CLOSING -> {
                moveShuttle()

                // When the animation should no more continue -> set to closed
                if (clickAnimationRadius == 0f) {
                    animationPace = 0f
                }
                if (clickAnimationRadius == 0f && animationPace == 0f) {
                    shutterState = ShuttleState.CLOSED
                }
            }
        }

        Logger.d(javaClass.simpleName, "New State $shutterState")
    }

    /**
     * Cancel the current shoot animation, resetting the status of the layout.
     */
    private fun cancelAnimation() {
        reset()
    }

    /**
     * Check whether the listener reports a shooting delay.
     *
     * @return true if the current camera has a delay, otherwise false.
     */
    private fun hasDelay(): Boolean {
        // A delay of 0 or less means no border countdown, so the shot follows immediately.
        return listener?.currentDelay()!! > 0
    }

    /**
     * Check if there is some animation going on.
     *
     * @return true whether there is a background animation from the layout, otherwise false.
     */
    private fun isAnimating(): Boolean {
        // OPENED, SHOOTING and CLOSED are excluded, so onDraw stops requesting redraws in those
        // states.
        return shutterState == ShuttleState.FILLING
                || shutterState == ShuttleState.OPENING
                || shutterState == ShuttleState.CLOSING
    }

    /**
     * Whether the animation is filling the border of the button.
     *
     * @return true whether the border is actively being filled.
     */
    private fun isFillingBorder(): Boolean {
        return shutterState == ShuttleState.FILLING
    }

    /**
     * Whether the shuttle is opening.
     *
     * @return true whether the shuttle is opened or currently opening.
     */
    private fun isShuttleOpening(): Boolean {
        return shutterState == ShuttleState.OPENED || shutterState == ShuttleState.OPENING
    }

    /**
     * Fill the border, update the angle of the border ending point.
     */
    private fun moveBorder() {
        fillingEndAngle += maxClickAnimationPace

        // Wrapping back to exactly 0 is the signal the FILLING branch waits for to shoot, so a
        // full ring always ends in a shot and never keeps sweeping.
        if (fillingEndAngle >= 360) {
            fillingEndAngle = 0f
        }
    }

    /**
     * Move the button animation radius based on the animation pace.
     */
    private fun moveShuttle() {
        // The clamps below let the exact equality checks in OPENING (== max) and CLOSING (== 0f)
        // be reached. Without them, a large pace would step past the end and never settle.
        clickAnimationRadius += animationPace

        if (clickAnimationRadius > maxCircleFillingRadius) {
            clickAnimationRadius = maxCircleFillingRadius
        } else if (clickAnimationRadius < 0) {
            clickAnimationRadius = 0f
        }

        Logger.d(javaClass.simpleName, "Moving shuttle: " + animationPace + ", Current radius: " + clickAnimationRadius + " (max:" + maxCircleFillingRadius + ")")
    }

    /**
     * Pressed down the button: starts the shutter opening animation.
     */
    private fun onPressedDown() {
        setupShuttleMovementPace(false)
    }

    /**
     * On press, based on the current state of the layout will perform different actions.
     *
     * If the shutter is already animating, the animation is cancelled,
     * otherwise the opening animation is started. The view is redrawn afterwards.
     */
    private fun onPressed() {
        // A press during an animation cancels it, so a second tap aborts a pending timed shot
        // instead of queuing another one.
        if (isAnimating()) {
            cancelAnimation()
        } else {
            onPressedDown()
        }

        redraw()
    }

    /**
     * Defines the animation pace for the shutter.
     * Can be both negative or positive.
     *
     * @param animationPace the pace set.
     */
    private fun setAnimationPace(animationPace: Float) {
        this.animationPace = animationPace

        Logger.d(javaClass.simpleName, "Animation Pace: $animationPace")
    }

    /**
     * Setting up the movement of this layout, giving a reverse flag which will
     * reverse the animation pace to achieve the closing action.
     *
     * @param reverse whether to reverse the direction of the animation or not.
     */
    private fun setupShuttleMovementPace(reverse: Boolean) {
        // reset() zeroes maxCircleFillingRadius, so it is recomputed from the current size before
        // deriving a pace from it.
        if (maxCircleFillingRadius <= 0)
            updateLayoutDependantValues()

        // Radius change per pass is 10/18 of the max radius. With r = 36, the pace is 20, so
        // opening or closing takes two passes: 20, then clamped to 36.
        maxClickAnimationPace = maxCircleFillingRadius * 10 / 18
        setAnimationPace(if (reverse) -maxClickAnimationPace else maxClickAnimationPace)
    }

    /**
     * Setups the border filling animation.
     * Also prepares the border pace and moves it.
     */
    private fun animateBorderFilling() {
        if (hasDelay()) {
            setupBorderMovementPace()
            moveBorder()
        } else {
            setupShuttleMovementPace(true)
        }
    }

    /**
     * Setting up the movement of the border animation, based on the listener's delay.
     */
    private fun setupBorderMovementPace() {
        val delay = listener?.currentDelay()!!
        // Degrees added to fillingEndAngle on each pass. 3000 ms gives 3000 * 0.0011111111 ≈
        // 3.33°, so a full ring takes about 108 passes. 10000 ms gives 10000 * 6.7e-05 = 0.67°,
        // about 537 passes. Any other delay gives 0, so the ring never leaves 0 and OPENED never
        // moves to FILLING.
        maxClickAnimationPace = when (delay) {
            3000 -> delay * 0.0011111111f
            10000 -> delay * 6.7e-05f
            else -> 0f
        }

        setAnimationPace(maxClickAnimationPace)
    }

    /**
     * Performs the actual click. Will broadcast the click to the given listener.
     */
    private fun shoot() {
        // Calls View.performClick, not this class's override. The override would re-run the state
        // machine and border setup during a shot.
        super.performClick()

        listener?.onShutterPressed()
    }

    /**
     * Sets the dimensions, given the width and height of the view.
     */
    private fun updateLayoutDependantValues() {
        // Only the height is used, so the circle fits a square view. For example, height 120 and
        // stroke 4 give 60 - 14 - 4 = 42.
        maxCircleFillingRadius = height.toFloat() / 2 - borderOffset - circleStrokePaint.strokeWidth
        circleX = width.toFloat() / 2
        circleY = height.toFloat() / 2
    }

    /**
     * Function called when the view has been already placed in the layout.
     * It calculates and saves the maximum measure dimension and position.
     */
    override fun layoutChildren(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        Logger.d(javaClass.simpleName, "w,h=(" + width + ", " + height + ")")

        // Before the first measure, the width is 0. Skipping then avoids a negative radius.
        if (width > 0) {
            updateLayoutDependantValues()
        }
    }


    /**
     * Set the view enabled for the camera mode. Update all the colour components
     * and cancel the current animation.
     */
    fun cameraMode() {
        lineFillingPaint.color = ContextCompat.getColor(context, R.color.shuttle_button_filling)
        buttonBorderLine.color = ContextCompat.getColor(context, R.color.DarkGrey)

        circleStrokePaint.color = ContextCompat.getColor(context, R.color.slider_secondary_line)
        linePaint.color = ContextCompat.getColor(context, R.color.White)
        circlePaint.color = ContextCompat.getColor(context, R.color.Transparent)
        circleFillingPaint.color = ContextCompat.getColor(context, R.color.shuttle_circle_filling)

        video = false
        cancelAnimation()
        redraw()

        Logger.info(javaClass.simpleName, "Control Panel Shutter Button enabled: $isEnabled - camera mode")
    }

    /**
     * Force shoot for this component, skipping the touch and general events related to
     * the normal interaction of a shoot action.
     */
    fun forceShoot() {
        // Pressed
        onPressed()

        // After a 100 ms delay, the click is run independently of the touch sequence; the listener
        // is told to shoot by shoot(), once the shot fires.
        postDelayed({
            performClick()
        }, 100)
    }

    /**
     * Video recording started. Redraws the view.
     */
    fun onVideoRecording() {
        redraw()
    }

    /**
     * Video recording ended. Redraws the view.
     */
    fun onVideoEnded() {
        redraw()
    }

    /**
     * Reset the current values and the button state.
     */
    fun reset() {
        // Back to CLOSED with no pending ring or pace. The max radius is recomputed lazily by
        // setupShuttleMovementPace.
        fillingEndAngle = 0f
        clickAnimationRadius = 0f
        maxCircleFillingRadius = 0f
        setAnimationPace(0f)
        shutterState = ShuttleState.CLOSED
        maxClickAnimationPace = 0f

        redraw()
    }

    /**
     * Start video mode. Update all the colour components and cancel the current animation.
     */
    fun videoMode() {
        lineFillingPaint.color = ContextCompat.getColor(context, R.color.shutter_button_video_filling)
        buttonBorderLine.color = ContextCompat.getColor(context, R.color.shutter_button_video_border)

        circleStrokePaint.color = ContextCompat.getColor(context, R.color.shutter_button_video_filling)
        linePaint.color = ContextCompat.getColor(context, R.color.shutter_button_video_filling)
        circlePaint.color = ContextCompat.getColor(context, R.color.Transparent)
        circleFillingPaint.color = ContextCompat.getColor(context, R.color.shutter_button_video_filling)

        video = true
        cancelAnimation()
        redraw()

        Logger.info(javaClass.simpleName, "Control Panel Shutter Button enabled: $isEnabled - video mode")
    }

    /**
     * Draw the shutter button.
     * It will calculate the animation and state and draw the shutter.
     * Based on the state it will draw with the appropriate filling, cursor and border filling.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        calculateStateBasedOnPaceAndRadius()

        if (isAnimating()) {
            animateShuttle(canvas, circleX, circleY)

            if (isFillingBorder()) {
                drawBorderFilling(canvas)
            }

            // Each draw advances the state by one step. Requesting another draw while animating
            // keeps the loop going until a resting state (CLOSED, OPENED) is reached.
            redraw()
        } else {
            drawStaticButton(canvas, circleX, circleY)

            when (shutterState) {
                // In OPENED the fill circle is drawn at its current radius. Here the loop stops
                // until performClick moves the state on.
                ShuttleState.OPENED -> drawDynamicButton(canvas, circleX, circleY)
                else -> {
                }
            }

            Logger.d(javaClass.simpleName, "Animation stopped.")
        }
    }

    /**
     * On touch event listener for the layout.
     * React to the current action: press down starts the animation, release performs the click.
     *
     * @param event the motion event that has occurred.
     * @return true whether has consumed this event, otherwise false.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var consumed = false

        if (isEnabled) {
            Logger.d(javaClass.simpleName, "Shutter Button Touched: $event.toString()")

            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    onPressed()
                    consumed = true
                }
                // A press-and-release is a full shot: ACTION_DOWN starts opening, and ACTION_UP
                // runs performClick.
                MotionEvent.ACTION_UP -> consumed = performClick()
                else -> {
                }
            }
        }

        return consumed
    }

    /**
     * Perform the current click. If the view is enabled and the shuttle is opening or opened,
     * it will trigger the border animation and the shooting process.
     * In video mode the view gets disabled.
     *
     * @return true if the click is consumed, otherwise false.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun performClick(): Boolean {
        Logger.info(javaClass.simpleName, "Control Panel Shutter Button enabled: $isEnabled - perform click")

        // Only a shutter that is opening or opened can shoot; a release in any other state is not
        // consumed.
        if (isEnabled && isShuttleOpening()) {

            if (video) {
                Logger.info(javaClass.simpleName, "Control Panel shutter button disabled")

                // In video mode the view stays disabled after a click until enable(true) is called
                // again, so further touches are ignored.
                enable(false)
            }
            // Forcing the radius to its maximum lets an OPENING shutter settle into OPENED in the
            // call below. The next step can then start from OPENED.
            clickAnimationRadius = maxCircleFillingRadius
            calculateStateBasedOnPaceAndRadius()
            // With a delay, the border ring starts filling (OPENED -> FILLING). Without one, a
            // negative pace makes OPENED go straight to SHOOTING on the next pass.
            animateBorderFilling()
            redraw()

            return true
        }
        return false
    }

    /**
     * Draw the timer border close with this precise ending angle.
     *
     * @param canvas the canvas to be drawn on.
     */
    private fun drawBorderFilling(canvas: Canvas) {
        Logger.d(javaClass.simpleName, "Drawing border with end angle: $fillingEndAngle")

        // 270° is the top of the circle, since canvas angles run clockwise from 3 o'clock. The
        // ring fills clockwise from 12 o'clock.
        canvas.drawArc(linePaint.strokeWidth / 2, linePaint.strokeWidth / 2,
                width - linePaint.strokeWidth / 2, height - linePaint.strokeWidth / 2,
                270f, fillingEndAngle, false, lineFillingPaint)
    }

    /**
     * Animate the shuttle such as the shutter camera mechanical animation.
     *
     * @param canvas the canvas that has to be updated.
     * @param cx the x coordinate of the center of this circle.
     * @param cy the y coordinate of the center of this circle.
     */
    private fun animateShuttle(canvas: Canvas, cx: Float, cy: Float) {
        drawDynamicButton(canvas, cx, cy)
    }

    /**
     * Set a listener to use in this layout.
     *
     * @param listener the Listener for this view.
     */
    fun useListener(listener: Listener) {
        this.listener = listener

        Logger.info(javaClass.simpleName, "Control Panel Shutter Button enabled: $isEnabled - listener")
    }

    /**
     * Enable this view based on the given enabling value.
     *
     * @param enabling true will enable the view, otherwise false will just
     * disable this view.
     */
    fun enable(enabling: Boolean) {
        isEnabled = enabling

        Logger.info(javaClass.simpleName, "Shutter Button View is now enabled = ${enabling}")
    }

    override val resId: Int get() = 0

    companion object {
        /**
         * Pixel values shared by all instances, used as the inner ring inset and the video square
         * corner radius.
         */
        private var borderOffset = 14.0f
        private var cornerRadius = 10.0f
    }

    /**
     * Listener for the shutter button. It will handle the particular button click
     */
    interface Listener {
        /**
         * Whether this is actually the video.
         *
         * @return true whether this is actually going to be video recording, otherwise false.
         */
        fun isRecordingVideo(): Boolean

        /**
         * Get the current shooting delay, in milliseconds, until the actual shooting call.
         *
         * @return Int value in milliseconds.
         */
        fun currentDelay(): Int

        /**
         * Perform the shooting action
         */
        fun onShutterPressed()
    }

    /**
     * All the current possible states that the layout can have.
     */
    private enum class ShuttleState {
        CLOSED,
        OPENING,
        OPENED,
        CLOSING,
        FILLING,
        SHOOTING
    }
}
