/*
 * A TextureView that sizes itself either to a requested aspect ratio or to a fixed size, and
 * passes touch input to a gesture detector, a pinch detector and a two-finger tap tracker.
 * onMeasure picks the sizing rule from useSpecialMeasure, and setAspectRatio, setDisplayDimensions
 * and setUseSpecialMeasure change its inputs. For a pinch, onScaleBegin stores the starting span,
 * onScale reports the span change relative to it to the PinchListener, and onScaleEnd sends a last
 * factor before pinchEnded. The scale detector and ViewHider are only created in
 * onAttachedToWindow, so showViewHack and hideViewHack need the view attached. setMultitapListener
 * must be called before two fingers touch, because onTouchEvent dereferences multiTouchEvent with
 * !!.
 */
package com.renvara.momentprocamera.thirdparty.camera2kit.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.GestureDetector
import android.view.GestureDetector.OnGestureListener
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ScaleGestureDetector.OnScaleGestureListener
import android.view.ScaleGestureDetector.SimpleOnScaleGestureListener
import android.view.TextureView
import android.view.View
import com.renvara.base.utils.android.Logger
import app.ui.helper.ViewHider

/**
 * A [TextureView] that can be adjusted to a specified aspect ratio.
 */
class AutoFitTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    TextureView(context, attrs, defStyle), OnScaleGestureListener {
    /**
     * Read only when useSpecialMeasure is true; null there falls back to the aspect-ratio rule.
     */
    private var viewFixedSize: Size? = null
    private var useSpecialMeasure = false

    // Aspect ratio width used by the original measurement; 0 means not set.
    private var mRatioWidth = 0

    // Aspect ratio height used by the original measurement; 0 means not set.
    private var mRatioHeight = 0

    // span at the start of the pinch gesture
    private var scaleFactor0 = 0f

    // scale listener
    private var mPinchListener: PinchListener? = null

    // viewHider is used to consistently apply visibility values to the view
    private var viewHiderHelper: ViewHider? = null
    /**
     * Applies the fixed size exactly and ignores the measure specs, so the parent's limits do not
     * constrain it.
     */
    private fun setMeasuredDimensionOnFocusPeakingMode(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val fixedSize = viewFixedSize
        if (fixedSize == null) {
            setMeasuredDimensionOriginal(widthMeasureSpec, heightMeasureSpec)
        } else {
            Logger.debug(AutoFitTextureView::class.java.simpleName, "AutofitTextureView viewFixedSize w: " + fixedSize.width.toString() + "viewFixedSize h: " + fixedSize.height.toString())
            setMeasuredDimension(fixedSize.width, fixedSize.height)
        }
    }

    /**
     * Fits the largest box of the set ratio inside the given size using integer division. With
     * 1080x1920 and ratio 3:4, 3*1920/4 = 1440 exceeds 1080, so the result is 1080x1440. With
     * 1080x1000, 3*1000/4 = 750 fits, so the result is 750x1000.
     */
    private fun setMeasuredDimensionOriginal(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Sets the width and height of this view
        try {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            val height = View.MeasureSpec.getSize(heightMeasureSpec)
            // check aspect ratio values
            if (mRatioWidth == 0 || mRatioHeight == 0) {
                setMeasuredDimension(width, height)
            } else {
                if (width < (mRatioWidth * height / mRatioHeight)) {
                    setMeasuredDimension(width, width * mRatioHeight / mRatioWidth)
                    Logger.debug(this::class.java.simpleName, String.format("AutofitTextureView measured dimensions set (%s,%s)", width, width * mRatioHeight / mRatioWidth))
                } else {
                    setMeasuredDimension(mRatioWidth * height / mRatioHeight, height)
                    Logger.debug(this::class.java.simpleName, String.format("AutofitTextureView measured dimensions set (%s,%s)", mRatioWidth * height / mRatioHeight, height))
                }
            }
        } catch (e: Exception) {
            Logger.error(AutoFitTextureView::class.java.simpleName, "Failed to apply measurements", e)
        }
    }

    /**
     * Sets the aspect ratio for this view.
     * For example, the aspect ratio of 1080/1920 is
     * setAspectRatio(1080, 1920)
     *
     * @param width  Relative horizontal size
     * @param height Relative vertical size
     */
    fun setAspectRatio(width: Int, height: Int) {
        // Zero is accepted and switches the ratio rule off, giving the plain spec size.
        if (width < 0 || height < 0) {
            throw IllegalArgumentException("Size cannot be negative.")
        }
        mRatioWidth = width
        mRatioHeight = height
        Log.d(AutoFitTextureView::class.java.simpleName, String.format("Aspect Ratio set - TextureView w,h = (%s, %s)", width, height))
        // requestLayout makes onMeasure run again so the new ratio takes effect.
        this.invalidate()
        this.requestLayout()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewHiderHelper = ViewHider(this)
        scaleGestureDetector = ScaleGestureDetector(context, this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size super sets is always overwritten by one of the calls below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (useSpecialMeasure) {
            setMeasuredDimensionOnFocusPeakingMode(widthMeasureSpec, heightMeasureSpec)
        } else {
            setMeasuredDimensionOriginal(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val latestScaleFactor = detector.currentSpan
        // With a start span of 200, a span of 300 gives 0.5 and a span of 150 gives -0.25. A start
        // span of 0 makes this float division yield infinity or NaN instead of throwing.
        val factor: Float = (latestScaleFactor - (scaleFactor0)) / scaleFactor0
        Logger.debug(AutoFitTextureView::class.java.simpleName, "Pinch factor = " + String.format("%.2f and scalefactor0=%.2f", factor, scaleFactor0))
        // A zero factor is not forwarded, and then false is returned.
        return if (mPinchListener != null && factor != 0f) {
            mPinchListener!!.onPinch(factor)
        } else false
    }

    /**
     * Returning true tells the detector to go on delivering onScale for this gesture.
     */
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        scaleFactor0 = detector.currentSpan
        if (mPinchListener != null) {
            mPinchListener!!.pinchStarted()
        }
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        // Reports the span at release, so the listener gets the final factor before pinchEnded.
        onScale(detector)
        if (mPinchListener != null) {
            mPinchListener!!.pinchEnded()
        }
        Logger.debug(AutoFitTextureView::class.java.simpleName, "Scale ended!")
    }

    /**
     * gesture variables
     */
    private var mGestureDetector: GestureDetector? = null
    private var multiTouchEvent: MultiTouchEvent? = null

    /**
     * scale gesture variable
     */
    private var scaleGestureDetector: ScaleGestureDetector? = null
    /**
     * Both detectors see every event, and each is wrapped separately so a failure in one still
     * lets the other and the tap tracking run.
     */
    override fun onTouchEvent(m: MotionEvent): Boolean {
        mGestureDetector?.let { gd ->
            try {
                gd.onTouchEvent(m)
            } catch (e: Exception) {
                Logger.error(AutoFitTextureView::class.java.simpleName, "Failed to apply gesture detection", e)
            }
        }
        scaleGestureDetector?.let { sgd ->
            try {
                sgd.onTouchEvent(m)
            } catch (e: Exception) {
                Logger.error(AutoFitTextureView::class.java.simpleName, "Failed to apply pinch detection", e)
            }
        }
        // This is the pointer id of the finger that changed, not its index.
        val fingerIndex = m.getPointerId(m.actionIndex)
        when (m.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                // A count of two means the second finger has just landed.
                if (m.pointerCount == 2) {
                    if (fingerIndex == 1 || fingerIndex == 0) {
                        multiTouchEvent!!.start()
                    }
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                if (m.pointerCount == 2) {
                    if (fingerIndex == 1 || fingerIndex == 0) {
                        // Lifting either of the two fingers hands the event to the tap tracker to
                        // end the two-finger tap.
                        multiTouchEvent!!.cancel(m)
                    }
                }
            }
        }
        // Always consuming the event keeps the view receiving the rest of the gesture stream.
        return true
    }

    fun setDisplayDimensions(viewFixDimensions: Size) {
        // No layout is requested here, so the size is used at the next measure pass.
        viewFixedSize = viewFixDimensions
    }

    fun setGestureListener(gestureListener: OnGestureListener) {
        // Each call replaces the earlier detector and its listener.
        mGestureDetector = GestureDetector(context, gestureListener)
    }

    fun setMultitapListener(multitapCallback: MultiTouchEvent.TwoFingerTapCallback) {
        // Every tracker created here uses the current shared multitapDelay.
        multiTouchEvent = MultiTouchEvent(multitapDelay.toLong(), multitapCallback)
    }

    fun setPinchListener(pinchListener: PinchListener) {
        mPinchListener = pinchListener
    }

    fun setUseSpecialMeasure(useSpecialMeasure: Boolean) {
        this.useSpecialMeasure = useSpecialMeasure
        // Only invalidates, so the new measuring mode is applied at the next layout pass.
        this.invalidate()
    }

    fun showViewHack() {
        viewHiderHelper!!.show()
    }

    fun hideViewHack() {
        viewHiderHelper!!.hide()
    }

    /**
     * The view calls onPinch, pinchStarted and pinchEnded on this listener.
     */
    abstract class PinchListener : SimpleOnScaleGestureListener() {
        abstract fun onTwoFingerTap(): Boolean
        abstract fun onPinch(factor: Float): Boolean
        abstract fun pinchStarted()
        abstract fun pinchEnded()
    }

    companion object {
        /**
         * Kept in the companion, so all instances of this view share the same value.
         */
        private var multitapDelay = 150
    }
}
