/*
 * Draws a round shutter button and runs its press animation as a state machine that advances one
 * step per redraw. A touch down makes a filled circle grow to full size (CLOSED, OPENING, OPENED).
 * The release then either starts a progress arc that sweeps once around the rim (FILLING) or fires
 * at once. After that, SHOOTING reports the shot and CLOSING shrinks the circle back to CLOSED.
 * The radius, pace and angle fields are shared by all of these steps, and a listener must be
 * attached before the first draw because drawing reads it.
 */
package com.renvara.momentprocamera.utils.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import com.renvara.momentprocamera.R
import com.renvara.base.utils.android.Logger as AppLogger
import com.renvara.base.utils.android.view.BaseCustomView

class ShuttleButtonView(context: Context, attrs: AttributeSet?, defStyle: Int) : BaseCustomView(context, attrs, defStyle) {

    /**
     * isAnimating treats only OPENING, FILLING and CLOSING as needing continuous redraws; SHOOTING
     * never outlasts an updateState call, because it is always followed by an immediate recursive
     * step into CLOSING.
     */
    enum class ShuttleState {
        CLOSED,
        OPENING,
        OPENED,
        CLOSING,
        FILLING,
        SHOOTING
    }

    /**
     * A duration above zero selects the timer path in startMovement, and the log in updateState
     * divides it by 1000 to print seconds; isVideoMode chooses between the rounded square and the
     * growing circle.
     */
    interface Listener {
        fun onShot()
        val duration: Int
        val isVideoMode: Boolean
    }

    /**
     * Signed change applied to currentRadius by each moveShuttle call: positive grows the circle,
     * negative shrinks it and zero stops it; setPaceFromDuration also stores the arc step here.
     */
    private var animationPace = 0f
    /**
     * Magnitude of the last step: either the radius step from setupShuttleMovementPace or the
     * degrees added to endAngle per advanceAngle.
     */
    private var paceStep = 0f
    private var currentRadius = 0f

    private var maxRadius = 0f
    /**
     * Sweep of the progress arc in degrees, starting from the top of the view; zero means no arc
     * is drawn.
     */
    private var endAngle = 0f
    private var state = ShuttleState.CLOSED;

    private var videoMode = false;

    private var lastAction: Int? = null

    private var centerX: Float = 0.0f
    private var centerY: Float = 0.0f

    var listener: Listener? = null;

    private val borderPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val secondaryLinePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val progressPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val shuttlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val outlinePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    companion object {
        // Shared by every instance: arcInset is the gap in pixels between the view edge and the
        // inner ring and is also subtracted from maxRadius, and cornerRadius rounds the video-mode
        // square.
        private var arcInset = 14f;
        private var cornerRadius = 10f;
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)


    init {
        // The view starts disabled, so touches are ignored until attachListener, setNormalMode or
        // setVideoMode enables it.
        isEnabled = false;
        progressPaint.style = Paint.Style.STROKE
        progressPaint.color = ContextCompat.getColor(context, R.color.shuttle_button_filling)
        progressPaint.strokeWidth = resources.getDimension(R.dimen.shutter_stroke_width)

        borderPaint.style = Paint.Style.STROKE
        borderPaint.color = ContextCompat.getColor(context, R.color.DarkGrey)
        borderPaint.strokeWidth = resources.getDimension(R.dimen.shutter_border_stroke_width)

        secondaryLinePaint.style = Paint.Style.STROKE
        secondaryLinePaint.color = ContextCompat.getColor(context, R.color.slider_secondary_line)
        secondaryLinePaint.strokeWidth = resources.getDimension(R.dimen.shutter_stroke_width)

        outlinePaint.style = Paint.Style.STROKE
        outlinePaint.color = ContextCompat.getColor(context, R.color.White)
        outlinePaint.strokeWidth = resources.getDimension(R.dimen.shutter_stroke_width)
        backgroundPaint.style = Paint.Style.FILL
        backgroundPaint.color = ContextCompat.getColor(context, R.color.Transparent)
        shuttlePaint.style = Paint.Style.FILL
        shuttlePaint.color = ContextCompat.getColor(context, R.color.shuttle_circle_filling)
    }

    /**
     * Worked example: height 200 and a stroke of 4 give maxRadius = 100 − 14 − 4 = 82. A zero
     * height leaves the previous radius and center untouched.
     */
    override fun onLayoutUpdated(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        AppLogger.e(javaClass.simpleName, "w,h=($width, $height)")
        if (height > 0) {
            maxRadius = height / 2f - arcInset - secondaryLinePaint.strokeWidth
            centerX = width / 2f
            centerY = height / 2f
        }
    }


    fun resetShuttle() {
        endAngle = 0f
        currentRadius = 0f
        maxRadius = 0f
        lastAction = null
        state = ShuttleState.CLOSED
        paceStep = 0f
        setAnimationPace(0f)
        requestRedraw()
    }

    override fun getResId(): Int {
        return 0
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Every draw advances the state machine by one step before painting, so the animation
        // moves one pace step per frame.
        updateState()
        if (isAnimating) {
            drawShuttleState(canvas, centerX, centerY)
            if (isFilling()) drawBorder(canvas)
            // Requesting another frame here keeps the loop running; in OPENED or CLOSED no further
            // frames are requested until a touch or a public redraw call.
            requestRedraw()
        } else {
            drawButton(canvas, centerX, centerY)
            // Only OPENED keeps the full-size circle visible while idle; CLOSED shows just the
            // button outline.
            when (state) {
                ShuttleState.OPENED -> drawCircleAnimation(canvas, centerX, centerY)
                else -> {
                }
            }
            AppLogger.e(javaClass.simpleName, "Animation stopped.")
        }
    }

    private fun startMovement() {
        // With a timer, one advanceAngle makes endAngle positive so the next updateState moves
        // OPENED to FILLING. Without a timer, a negative pace is set, and OPENED turns that
        // straight into SHOOTING.
        if (hasTimer()) {
            setPaceFromDuration()
            advanceAngle()
        } else {
            setupShuttleMovementPace(true)
        }
    }

    private fun setupShuttleMovementPace(opening: Boolean) {
        // resetShuttle() zeroes maxRadius, so it is recomputed from the current size first.
        if (maxRadius <= 0) onLayoutUpdated(false, left, top, right, bottom)
        // Example: maxRadius 82 gives a paceStep of about 45.6, so the circle goes from 0 to full
        // in two frames (45.6, then clamped at 82) and back to 0 in two.
        paceStep = maxRadius * 10 / 18
        // Passing true yields a negative pace, which shrinks the circle and, in OPENED, triggers
        // the shot; passing false yields a positive pace that grows it.
        setAnimationPace(if (opening) -paceStep else paceStep)
    }


    // Only the 3 s and 10 s timers fill the progress arc; any other duration gives no pace
    private fun setPaceFromDuration() {
        // Example: 3000 gives a step of about 3.33° per frame, so the arc wraps after about 108
        // frames, and 10000 gives 0.67°, about 538 frames.
        val duration = listener!!.duration
        paceStep = when (duration) {
            3000 -> duration * 0.0011111111f
            10000 -> duration * 6.7e-05f
            else -> 0.0f
        }
        setAnimationPace(paceStep)
    }

    /**
     * The positive pace set here lets CLOSED move to OPENING on the next draw.
     */
    private fun moveBackward() {
        setupShuttleMovementPace(false)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (isEnabled) {
            AppLogger.e(javaClass.simpleName, event.toString())
            lastAction = event?.action
            return when(event?.action) {
                MotionEvent.ACTION_DOWN -> { onPressDown(); true }
                // The touch result is performClick's result, so a release while the state is
                // neither OPENING nor OPENED is reported as not handled.
                MotionEvent.ACTION_UP -> performClick()
                else -> false
            }

        } else return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun performClick(): Boolean {
        // A click only acts after a press has started the circle. Setting currentRadius to
        // maxRadius ends the opening at once, so updateState moves OPENING to OPENED before
        // startMovement picks the timer or the immediate shot.
        if (isEnabled && canOpen() ) {
            if (videoMode) {
                // In video mode the button stays disabled after one click until attachListener,
                // setNormalMode or setVideoMode enables it again.
                isEnabled = false
            }
            currentRadius = maxRadius;
            updateState()
            startMovement()
            requestRedraw()
            return true
        } else {
            return false
        }
    }

    private fun onPressDown() {
        // A press during an animation cancels it back to CLOSED instead of starting over;
        // otherwise it sets the growing pace.
        if (isAnimating) {
            resetAnimation()
        } else {
            moveBackward()
        }
        requestRedraw()
    }

    /**
     * Replays a tap from code: the press starts the circle, and 100 ms later the click takes the
     * same path as a finger release, provided the state by then is OPENING or OPENED.
     */
    fun clickAfterDelay() {
        onPressDown()
        postDelayed({
            performClick()
        }, 100)
    }

    private fun notifyShot() {
        // The inherited performClick runs the usual view click handling before the listener is
        // told about the shot.
        super.performClick()
        listener?.onShot()
    }

    private fun resetAnimation() {
        resetShuttle()
    }

    private fun setAnimationPace(pace: Float) {
        animationPace = pace
        AppLogger.e(javaClass.simpleName, "Animation Pace: $pace")
    }


    private fun drawBorder(canvas: Canvas) {
        AppLogger.e(javaClass.simpleName, "Drawing border with end angle: $endAngle")
        // The arc starts at 270°, the top of the view, and sweeps endAngle degrees clockwise,
        // inset by half the outline stroke; outlinePaint only supplies that inset, while
        // progressPaint colors the arc.
        canvas.drawArc(
            outlinePaint.strokeWidth / 2, outlinePaint.strokeWidth / 2, width - outlinePaint.strokeWidth / 2,
            height - outlinePaint.strokeWidth / 2, 270f, endAngle, false, progressPaint
        )
    }

    private fun advanceAngle() {
        endAngle += paceStep
        if (endAngle >= 360) endAngle = 0f
    }

    private fun drawShuttleState(canvas: Canvas, centerX: Float, centerY: Float) {
        drawCircleAnimation(canvas, centerX, centerY)
    }

    private fun updateState() {
        // Each call makes at most one transition, except that entering SHOOTING is followed by a
        // recursive call, so the shot fires and CLOSING begins within the same frame.
        when (state) {
            ShuttleButtonView.ShuttleState.CLOSED -> {
                if (currentRadius < maxRadius && animationPace > 0)
                    state = ShuttleState.OPENING
            }
            ShuttleButtonView.ShuttleState.OPENING -> {
                moveShuttle()
                // Clearing the pace at full size leaves OPENED with no pending movement, so only a
                // later negative pace from the immediate path can signal the shot.
                if (currentRadius == maxRadius) animationPace = 0f
                if (currentRadius == maxRadius && animationPace == 0f)
                    state = ShuttleState.OPENED
            }
            ShuttleButtonView.ShuttleState.OPENED -> {
                // OPENED waits for performClick: an arc begun by startMovement selects FILLING,
                // and a negative pace selects SHOOTING.
                if (endAngle > 0) {
                    state = ShuttleState.FILLING
                } else if (currentRadius > 0f && animationPace < 0) {
                    state = ShuttleState.SHOOTING
                    updateState()
                }
            }
            ShuttleButtonView.ShuttleState.FILLING -> {
                // advanceAngle wraps endAngle to 0 at 360°, which marks the arc as complete. The
                // pace is then set negative so that CLOSING shrinks the circle after the shot, and
                // the arc stays at 0 for the next press.
                if (endAngle == 0f) {
                    setupShuttleMovementPace(true)
                    state = ShuttleState.SHOOTING
                    updateState()
                } else {
                    advanceAngle()
                }
            }
            ShuttleButtonView.ShuttleState.SHOOTING -> {
                AppLogger.d(javaClass.simpleName, "Shooting click after ${listener!!.duration / 1000} seconds")
                // The shot is reported exactly once per cycle, because the state leaves SHOOTING
                // immediately afterwards.
                notifyShot()
                state = ShuttleState.CLOSING
            }
            ShuttleButtonView.ShuttleState.CLOSING -> {

                moveShuttle()
                if (currentRadius == 0f) animationPace = 0f
                if (currentRadius == 0f && animationPace == 0f)
                    state = ShuttleState.CLOSED
            }
        }
        AppLogger.e(javaClass.simpleName, "New State $state")
    }

    /**
     * Clamping keeps currentRadius exactly at 0 or maxRadius at the ends, which is what lets the
     * exact float comparisons in OPENING and CLOSING succeed.
     */
    private fun moveShuttle() {
        currentRadius += animationPace;
        if (currentRadius > maxRadius)
            currentRadius = maxRadius
        else if (currentRadius < 0f)
            currentRadius = 0f
        AppLogger.e(javaClass.simpleName,
            "Moving shuttle: $animationPace, Current radius: $currentRadius (max:$maxRadius)"
        )
    }

    private fun drawCircleAnimation(canvas: Canvas, centerX: Float, centerY: Float) {
        AppLogger.e(
            javaClass.simpleName,
            "Circle animation pace=$animationPace currentRadious=$currentRadius"
        )
        drawButton(canvas, centerX, centerY)

        // The growing filled circle is drawn only when the listener is not in video mode;
        // otherwise only the button shape shows.
        if (!listener!!.isVideoMode) {
            canvas.drawCircle(
                centerX,
                centerY,
                currentRadius,
                shuttlePaint
            )
        }
    }

    private fun drawButton(canvas: Canvas, cX: Float, cY: Float) {
        // The outer border is left out in video mode, while the inner ring inset by arcInset is
        // always drawn.
        if(!videoMode) {
            canvas.drawArc(
                borderPaint.strokeWidth / 2,
                borderPaint.strokeWidth / 2,
                width - borderPaint.strokeWidth / 2,
                height - borderPaint.strokeWidth / 2,
                0f,
                360f,
                false,
                borderPaint
            )
        }
        canvas.drawArc(
            (arcInset + secondaryLinePaint.strokeWidth / 2),
            (arcInset + secondaryLinePaint.strokeWidth / 2),
            width - (arcInset + secondaryLinePaint.strokeWidth / 2),
            height - (arcInset + secondaryLinePaint.strokeWidth / 2),
            0f,
            360f,
            false,
            secondaryLinePaint
        )

        // The listener's isVideoMode, not the videoMode field, chooses the shape: either a rounded
        // square of side maxRadius centered on the view (82 px for maxRadius 82) or a disc of
        // radius maxRadius in backgroundPaint.
        if (listener!!.isVideoMode) {
            canvas.drawRoundRect(
                cX - maxRadius / 2,
                cY - maxRadius / 2,
                cX + maxRadius / 2,
                cY + maxRadius / 2,
                cornerRadius,
                cornerRadius,
                shuttlePaint
            )
        } else {
            canvas.drawCircle(cX, cY, maxRadius, backgroundPaint)
        }
    }

    private val isAnimating: Boolean
        get() = (state == ShuttleState.FILLING || state == ShuttleState.OPENING
                || state == ShuttleState.CLOSING)

    private fun canOpen(): Boolean {
        return state == ShuttleState.OPENED || state == ShuttleState.OPENING
    }

    private fun isFilling(): Boolean {
        return state == ShuttleState.FILLING
    }

    private fun hasTimer(): Boolean {
        return listener!!.duration > 0
    }

    /**
     * Attaching the listener also enables touches, and drawing depends on this listener being
     * present.
     */
    fun attachListener(listener: Listener) {
        this.listener = listener
        isEnabled = true;
    }

    /**
     * Restores the photo-mode colors, enables the button and cancels any running animation back to
     * CLOSED.
     */
    fun setNormalMode() {
        progressPaint.color = ContextCompat.getColor(context, R.color.shuttle_button_filling)
        borderPaint.color = ContextCompat.getColor(context, R.color.DarkGrey)
        secondaryLinePaint.color = ContextCompat.getColor(context, R.color.slider_secondary_line)
        outlinePaint.color = ContextCompat.getColor(context, R.color.White)
        backgroundPaint.color = ContextCompat.getColor(context, R.color.Transparent)
        shuttlePaint.color = ContextCompat.getColor(context, R.color.shuttle_circle_filling)
        videoMode = false
        isEnabled = true;
        resetAnimation()
        requestRedraw()
    }

    /**
     * Switches to the video-mode colors, enables the button and cancels any running animation back
     * to CLOSED.
     */
    fun setVideoMode() {
        progressPaint.color = ContextCompat.getColor(context, R.color.shutter_button_video_filling)
        borderPaint.color = ContextCompat.getColor(context, R.color.shutter_button_video_border)
        secondaryLinePaint.color = ContextCompat.getColor(context, R.color.shutter_button_video_filling)
        outlinePaint.color = ContextCompat.getColor(context, R.color.shutter_button_video_filling)
        backgroundPaint.color = ContextCompat.getColor(context, R.color.Transparent)
        shuttlePaint.color = ContextCompat.getColor(context, R.color.shutter_button_video_filling)
        videoMode = true
        isEnabled = true;
        resetAnimation()
        requestRedraw()
    }

    /**
     * redraw and refresh both only request a new frame, and each frame also runs one updateState
     * step.
     */
    fun redraw() {
        requestRedraw()
    }

    fun refresh() {
        requestRedraw()
    }
}
