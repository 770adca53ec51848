package com.renvara.momentprocamera.thirdparty.camera2kit.view

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.android.Logger
import app.ui.helper.ViewHider

/**
 * A [GLSurfaceView] that can be adjusted to a specified aspect ratio.
 */
class AutoFitGLSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        GLSurfaceView(context, attrs), ScaleGestureDetector.OnScaleGestureListener {

    /*
     * accessors/setters
     */
    var surface: Surface? = null
        set(value) {
            // The previous surface is released before it is replaced, so assigning null also
            // releases the current one.
            field?.release()
            field = value
        }
    private var mGestureDetector: GestureDetector? = null
    private var mPinchListener: PinchListener? = null
    private var scaleGestureDetector: ScaleGestureDetector? = null
    private var multiTouchEvent: MultiTouchEvent? = null

    private var mRatioWidth = 0
    private var mRatioHeight = 0

    private var scaleFactor0 = 0f

    // fixed width / height of the view in pixels, used instead of the aspect ratio when special measuring is on
    private var viewFixedSize: Size? = null
    private var useSpecialMeasure: Boolean = false

    // hides and shows the surface of this view
    private var viewHiderHelper: ViewHider? = null

    init {
        if (DeviceUtils.isDebugBuild()) {
            // GL error checks and call logging run only in debug builds.
            setDebugFlags(DEBUG_CHECK_GL_ERROR or DEBUG_LOG_GL_CALLS)
        }
    }

    private fun setMeasuredDimensionOnFocusPeakingMode(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A fixed size ignores the measure specs entirely, so the parent's constraints have no
        // effect in this mode.
        val measuredViewFixedSize: Size? = viewFixedSize
        if (measuredViewFixedSize == null) {
            setMeasuredDimensionOriginal(widthMeasureSpec, heightMeasureSpec)
        } else {
            Logger.debug(AutoFitGLSurfaceView::class.java.simpleName, "AutofitTextureView viewFixedSize w: ${measuredViewFixedSize.width.toString()}" + "viewFixedSize h: ${measuredViewFixedSize.height.toString()}")
            setMeasuredDimension(measuredViewFixedSize.width, measuredViewFixedSize.height)
        }
    }

    private fun setMeasuredDimensionOriginal(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            val height = View.MeasureSpec.getSize(heightMeasureSpec)
            // A zero in either ratio part means no ratio is set, and the view takes the full spec
            // sizes.
            if (0 == mRatioWidth || 0 == mRatioHeight) {
                setMeasuredDimension(width, height)
            } else {
                // This fits the largest box of the set ratio inside the given bounds. For example,
                // with bounds 1080x1920 and ratio 3:4, 1920*3/4 = 1440 > 1080, so the result is
                // 1080 x 1080*4/3 = 1440. Integer division truncates.
                if (width < height * mRatioWidth / mRatioHeight) {
                    setMeasuredDimension(width, width * mRatioHeight / mRatioWidth)
                    Logger.debug(javaClass.simpleName, "AutofitTextureView measured dimensions set (%s,%s)".format(width, width * mRatioHeight / mRatioWidth))
                } else {
                    setMeasuredDimension(height * mRatioWidth / mRatioHeight, height)
                    Logger.debug(javaClass.simpleName, "AutofitTextureView measured dimensions set (%s,%s)".format(height * mRatioWidth / mRatioHeight, height))
                }
            }
        } catch(e: Exception) {
            Logger.error(AutoFitGLSurfaceView::class.java.simpleName, "Failed to apply measurements",e)
        }

    }

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
     * is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
     *
     * @param width  Relative horizontal size
     * @param height Relative vertical size
     */
    fun setAspectRatio(width: Int, height: Int) {
        // Zero is accepted and clears the ratio (see the measuring above).
        if (width < 0 || height < 0) {
            throw IllegalArgumentException("Size cannot be negative.")
        }
        mRatioWidth = width
        mRatioHeight = height
        val aspectRatioMessage = "Aspect Ratio set - TextureView w,h = (%s, %s)".format(width, height)
        Log.d(AutoFitGLSurfaceView::class.java.simpleName, aspectRatioMessage)
        invalidate()
        requestLayout()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The hider helper and pinch detection exist only after attachment. Hiding or showing
        // before that throws, and pinches are ignored.
        viewHiderHelper = ViewHider(this)
        scaleGestureDetector = ScaleGestureDetector(context, this)
    }


    /*
     * overrides
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The super call runs first and its result is then overwritten by one of the measuring
        // modes below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (useSpecialMeasure) {
            setMeasuredDimensionOnFocusPeakingMode(widthMeasureSpec, heightMeasureSpec)
        } else {
            setMeasuredDimensionOriginal(widthMeasureSpec, heightMeasureSpec)
        }

    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val span: Float = detector.currentSpan
        // The factor is relative to the span at pinch start, not to the previous event. For
        // example, a span of 200 at begin and 300 now gives (300-200)/200 = 0.5.
        val s: Float = (span - scaleFactor0)
        val scalefactor = s / scaleFactor0
        Logger.debug(AutoFitGLSurfaceView::class.java.simpleName, "Pinch factor = %.2f and scalefactor0=%.2f".format(scalefactor, scaleFactor0))
        val pinchListenerTmp = mPinchListener
        var enableScaling = false
        if (pinchListenerTmp != null) {
            // A factor of zero is not passed to the listener.
            if (scalefactor != 0f) {
                enableScaling = pinchListenerTmp.pinchScale(scalefactor)
            }
        }
        return enableScaling
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        // This is the baseline that every onScale factor in this pinch is measured against.
        scaleFactor0 = detector.currentSpan
        mPinchListener?.pinchStart()
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        // The final span is reported once more before pinchEnd.
        onScale(detector)
        mPinchListener?.pinchEnd()
        Logger.debug(AutoFitGLSurfaceView::class.java.simpleName, "Scale ended!")
    }

    override fun onTouchEvent(m: MotionEvent): Boolean {
        // Each detector is in its own try, so a failure in one still lets the other see the event.
        try {
            mGestureDetector?.onTouchEvent(m)
        } catch(e: Exception) {
            Logger.error(AutoFitGLSurfaceView::class.java.simpleName, "Failed to apply gesture detection",e)
        }
        try {
            scaleGestureDetector?.onTouchEvent(m)
        } catch(e: Exception) {
            Logger.error(AutoFitGLSurfaceView::class.java.simpleName, "Failed to apply pinch detection",e)
        }
        // Two-finger handling runs outside the try blocks. setMultitapListener must have been
        // called before any two-finger touch, or the !! throws.
        val pointerId = m.getPointerId(m.actionIndex)
        when (m.actionMasked) {

            MotionEvent.ACTION_POINTER_UP -> {
                if (m.pointerCount == 2) {
                    if (pointerId == 1 || pointerId == 0) {
                        multiTouchEvent!!.cancel(m)
                    }
                }
            }
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_DOWN -> {
                if (m.pointerCount == 2) {
                    if (pointerId == 1 || pointerId == 0) {
                        multiTouchEvent!!.start()
                    }
                }
            }
        }
        // The view always claims the event, so it keeps receiving the rest of the gesture.
        return true
    }

    /*
    * custom methods
    */
    /**
     * Set the values that should be considered the "fixed" dimensions - This should match the
     * size of the holding view. They are used on measure when special measuring is enabled.
     */
    fun setDisplayDimensions(viewFixDimensions: Size) {
        viewFixedSize = viewFixDimensions
    }

    /**
     * Sets the gesture listener for the view it's will gather events and fire them on listener
     * @param gestureListener
     */
    fun setGestureListener(gestureListener: GestureDetector.OnGestureListener) {
        mGestureDetector = GestureDetector(context, gestureListener)
    }

    /**
     * Sets the Multi Tap listener for the view it's will gather events and fire them on listener
     * @param multitapCallback
     */
    fun setMultitapListener(multitapCallback: MultiTouchEvent.TwoFingerTapCallback) {
        multiTouchEvent = MultiTouchEvent(150, multitapCallback)
    }


    fun setPinchListener(pinchListener: PinchListener) {
        this.mPinchListener = pinchListener
    }

    fun setUseSpecialMeasure(useSpecialMeasure: Boolean) {
        this.useSpecialMeasure = useSpecialMeasure
        // The view is measured again in the new mode.
        requestLayout()
        invalidate()
    }

    /**
     * Tell me that this view is ready. Yes when I have a surface.
     */
    fun isReady(): Boolean {
        return surface != null
    }

    /**
     * Hide surfaceview
     * This method is a hack to allow hiding the surfaceview through the view hider helper.
     */

    fun hideViewHack() {
        viewHiderHelper!!.hide()
    }


    /**
     * Show surfaceview
     * This method is a hack to allow showing the surfaceview again through the view hider helper.
     */
    fun showViewHack() {
        viewHiderHelper!!.show()
    }


    abstract class PinchListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        abstract fun pinchScale(factor: Float): Boolean
        abstract fun isPinchEnabled(): Boolean
        abstract fun pinchStart()
        abstract fun pinchEnd()

    }
}
