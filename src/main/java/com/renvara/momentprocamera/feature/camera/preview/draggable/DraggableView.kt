/*
 * Shows a fixed-size square marker over the camera preview that the user drags, reporting each
 * accepted move and the final drop through OnDragListener with the marker's SplittingType.
 * Touch-down records the finger's offset inside the view, and each move inside the listener's
 * bounds shifts the view's RelativeLayout margins by that offset. Subclasses draw with the shared
 * paint and the center and radius set in onMeasure.
 */
package com.renvara.momentprocamera.feature.camera.preview.draggable

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.R

open class DraggableView(context: Context) : View(context) {

    /**
     * isInBounds is asked first on each move and lift, and onDrag or onDrop follow only when it
     * returns true.
     */
    interface OnDragListener {

        fun onDrag(x: Int, y: Int, splittingType: SplittingType)
        fun onDrop(x: Int, y: Int, splittingType: SplittingType)
        fun isInBounds(x: Int, y: Int): Boolean
    }

    private val size = context.resources.getDimensionPixelSize(R.dimen.focus_view_size)
    protected var paint = Paint()

    var centerX: Int = 0
        private set
    var centerY: Int = 0
        private set
    var length: Int = 0
        private set
    /**
     * Only the secondary constructor assigns this, and reading it before then throws.
     */
    lateinit var splittingType: SplittingType
        private set

    private var touchOffsetX: Int = 0
    private var touchOffsetY: Int = 0
    private var windowWidth: Int = size
    private var windowHeight: Int = windowWidth
    private var onDragListener: OnDragListener? = null
    private val animSet = AnimatorSet().apply { duration = 300 }
    private var gestureDetector: GestureDetector? = null

    init {
        paint.isAntiAlias = true
        paint.isDither = true
        paint.color = Color.WHITE
        paint.strokeWidth = 7f
        paint.style = Paint.Style.STROKE
    }

    /**
     * Every subclass here uses this constructor, so each marker starts hidden and fully
     * transparent.
     */
    constructor(context: Context, type: SplittingType) : this(context) {
        splittingType = type
        visibility = View.INVISIBLE
        alpha = 0f
    }

    /**
     * The parent must be a RelativeLayout or the cast throws. Example: touch-down at raw x 300
     * with left 250 stores offset 50, so a move to 400 sets leftMargin 350 and the view follows
     * the finger.
     */
    private fun updateLayoutParams(x: Int, y: Int) {
        val layoutParams = layoutParams as RelativeLayout.LayoutParams

        layoutParams.leftMargin = x - touchOffsetX
        layoutParams.topMargin = y - touchOffsetY
        layoutParams.rightMargin = width - layoutParams.leftMargin - windowWidth
        layoutParams.bottomMargin = height - layoutParams.topMargin - windowHeight

        setLayoutParams(layoutParams)
    }

    /**
     * Always takes focus_view_size square and ignores the specs; for 100 px the center is (50, 50)
     * and the radius is 48.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        centerX = (size / 2.0).toInt()
        centerY = (size / 2.0).toInt()
        length = (size / 2.0).toInt() - 2

        setMeasuredDimension(size, size)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(m: MotionEvent): Boolean {
        val x = m.rawX.toInt()
        val y = m.rawY.toInt()

        // The gesture detector sees every event before the drag handling does.
        gestureDetector?.onTouchEvent(m)

        when (m.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                touchOffsetX = x - left
                touchOffsetY = y - top
            }

            MotionEvent.ACTION_MOVE -> {
                // The drag listener must be set before a move or lift arrives, since it is
                // dereferenced with !!.
                if (onDragListener!!.isInBounds(x, y)) {
                    updateLayoutParams(x, y)
                    onDragListener!!.onDrag(x, y, splittingType)
                }
            }

            MotionEvent.ACTION_UP -> {
                // A lift outside the bounds reports no drop.
                if (onDragListener!!.isInBounds(x, y)) {
                    onDragListener!!.onDrop(x, y, splittingType)
                }
            }
        }

        return true
    }

    fun setGestureListener(gestureListener: GestureDetector.OnGestureListener) {
        gestureDetector = GestureDetector(context, gestureListener)
    }

    fun setOnDragListener(listener: OnDragListener) {
        onDragListener = listener
    }

    /**
     * Without animation the task runs at once; otherwise it runs after a 180 ms fade. If building
     * or starting the fade throws, the error is only logged and the task never runs.
     */
    fun disappear(animate: Boolean, task: () -> Unit) {
        if (animate) {
            try {
                val alpha = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f)

                AnimatorSet().apply {
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            task.invoke()
                        }
                    })
                    play(alpha)
                    duration = 180
                    start()
                }
            } catch (e: Exception) {
                Logger.error(javaClass.simpleName, "Failed to apply animation on disappearing", e)
            }
        } else task.invoke()
    }

    /**
     * Fades out over 300 ms while sliding the view's top-left to (x - length, y - length), which
     * puts its center about 2 px past (x, y), then runs task.
     */
    fun disappearWithTranslation(
        x: Float,
        y: Float,
        task: () -> Unit
    ) {
        val alpha = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f)
        val translationX = ObjectAnimator.ofFloat(this, "translationX", x - left - length)
        val translationY = ObjectAnimator.ofFloat(this, "translationY", y - top - length)
        AnimatorSet().apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    task.invoke()
                }
            })
            play(alpha).with(translationX).with(translationY)
            duration = 300
            start()
        }
    }
}
