/*
 * Coordinates three draggable indicators: a combined focus/exposure marker and separate focus and
 * exposure markers, with the gestures and animations that split and merge them. A double tap on
 * the combined marker, or a two-finger tap, hides it and moves the two separate markers out from
 * the split center. A double tap on either separate marker, or dragging one close enough to the
 * other, merges them back. Split state is read only from the focus marker's visibility and alpha,
 * and hide animations set GONE at once, so that state changes before any fade ends. A
 * SplittingTimer started at construction fades the combined marker out; the
 * SplittingComponentListener receives split points and supplies the split area size.
 */
package com.renvara.momentprocamera.feature.camera.preview.splittingcomponent

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.feature.camera.preview.draggable.DraggableView
import com.renvara.momentprocamera.feature.camera.preview.draggable.DraggableViewFactory
import com.renvara.momentprocamera.feature.camera.preview.draggable.SplittingType
import com.renvara.momentprocamera.thirdparty.camera2kit.view.MultiTouchEvent
import kotlin.math.abs
import kotlin.math.hypot

@SuppressLint("ViewConstructor")
class SplittingView(
    draggListener: DraggableView.OnDragListener,
    splittingViewManager: SplittingComponentListener,
    context: Context
) : View(context), MultiTouchEvent.TwoFingerTapCallback {


    ////SPLITNIE FOCUS/EXPOSURE/////
    lateinit var focusExposureView: DraggableView
    lateinit var focusView: DraggableView
    lateinit var exposureView: DraggableView

    /////// private variable /////////
    private lateinit var timer: SplittingTimer

    private lateinit var animSet: AnimatorSet
    private lateinit var splittingViewManager: SplittingComponentListener


    /**
     * Views must be created before their gesture listeners are attached, because the listener
     * setup reads all three lateinit fields; the timer is started last, so the hide countdown
     * begins as soon as the view is built.
     */
    init {
        setupDraggableViews(draggListener)
        setupDraggableViewsListeners()
        setupAnimationSet()
        setupSplittingComponentListener(splittingViewManager)
        setupTimer()
    }


    ///Draggable Views
    private fun setupDraggableViews(draggListener: DraggableView.OnDragListener) {
        focusExposureView =
            DraggableViewFactory.createView(SplittingType.FOCUS_EXPOSURE, draggListener, context)
        focusView = DraggableViewFactory.createView(SplittingType.FOCUS, draggListener, context)
        exposureView = DraggableViewFactory.createView(SplittingType.EXPOSURE, draggListener, context)
    }

    private fun setupDraggableViewsListeners() {
        focusExposureView.setGestureListener(object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(event: MotionEvent): Boolean {
                // Splitting only happens when the focus marker is not already shown, so repeated
                // double taps do not replay the split animation.
                if (!isFocusSplited()) {
                    splitFocusAndExposureFromOrigin()
                }
                return true
            }

            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                // Alpha other than 1 means the combined indicator is fading or hidden. A tap then
                // reapplies the split point at its center and restarts the hide timer.
                if (focusExposureView.alpha != 1f && !isFocusSplited()) {
                    splittingViewManager.setSplitPoint(
                        focusExposureView.x + focusExposureView.length,
                        focusExposureView.y + focusExposureView.length
                    )
                    timer.restartTime()
                }
                return true
            }
        })
        focusView.setGestureListener(object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(event: MotionEvent): Boolean {
                // Both markers converge on the focus marker's own x + length, y + length, and that
                // point is reported as the new split point.
                finishSplitFocusAndExposureWithAnimation(
                    focusView.x + focusView.length,
                    focusView.y + focusView.length
                )
                restartTime()
                return true
            }

            // Single taps on a split marker are consumed with no action.
            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                return true
            }
        })
        exposureView.setGestureListener(object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(event: MotionEvent): Boolean {
                // Same merge as for the focus marker, but converging on the exposure marker's
                // point.
                finishSplitFocusAndExposureWithAnimation(
                    exposureView.x + exposureView.length,
                    exposureView.y + exposureView.length
                )
                restartTime()
                return true
            }

            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                return true
            }
        })
    }


    //TIMER
    private fun setupTimer() {
        // The timer callback fades the combined marker and then sets it GONE, so isFocus() turns
        // false and the next two-finger tap splits around the finger midpoint instead of around
        // this marker.
        timer = SplittingTimer {
            focusExposureView.disappear(true) { focusExposureView.visibility = View.GONE }
        }
        // SPLITTING_VISIBILITY_TIME is 3, so the first argument is 3 * 1000 = 3000 as a Long, and
        // the second is also 3000.
        timer.createCountDownTimer((SPLITTING_VISIBILITY_TIME * 1000).toLong(), 3000)
        timer.startTimer()
    }

    //Animation Set
    private fun setupAnimationSet() {
        animSet = AnimatorSet()
        animSet.duration = 300
    }

    //SplittingViewMenager
    private fun setupSplittingComponentListener(splittingViewManager: SplittingComponentListener) {
        this.splittingViewManager = splittingViewManager
    }

    /////////// FUNKCJE //////////////

    /**
     *  restart licznika
     */
    fun restartTime() {
        this.timer.restartTime()
    }

    /**
     * spradza czy wskaznik ekspozycji szblokowany do ostrosci
     */
    private fun isFocus(): Boolean {
        // True only while the combined marker is visible and fully opaque; a marker that is
        // fading, faded or GONE counts as not shown.
        return this.focusExposureView.visibility == VISIBLE && this.focusExposureView.alpha == 1f
    }

    /**
     * spradza czy wskaznik blokowania ekspozycji i ostrosci zablokowany
     */
    fun isFocusSplited(): Boolean {
        // Split state comes from focusView alone. After a merge it is false, whether the view is
        // GONE from hideViewWithAnimation or INVISIBLE from the translation callback, even though
        // alpha is reset to 1.
        return this.focusView.visibility == VISIBLE && this.focusView.alpha == 1f
    }


    /**
     * Aktualizuje pozycję widoku focusView, przekazana pozycja
     * dotyczy lewego górnego rogu ramki focusView.
     *
     * @param point - pozycja widoku względem pozycji okna aplikacji
     */
    fun updateFocusViewPosition(point: Point) {
        // Assigning x and y changes the view's translation, so the given point becomes the
        // absolute top-left regardless of its layout position.
        focusView.x = point.x.toFloat()
        focusView.y = point.y.toFloat()
    }

    /**
     * Aktualizuje pozycję widoku exposureView, przekazana pozycja
     * dotyczy lewego górnego rogu ramki exposureView.
     *
     * @param point - pozycja widoku względem pozycji okna aplikacji
     */
    fun updateExposureViewPosition(point: Point) {
        exposureView.x = point.x.toFloat()
        exposureView.y = point.y.toFloat()
    }


    /**
     * Na podstawie przekazanego punktu ustawia widoki focusView i exposureView.
     * Funkcja upatruje środka rozdziału, a następnie pozycjonuje widoki focusView
     * i exposureView uwzględniając ten środek.
     *
     * @param position - pozycja (w layout) środka rozdziału względem pozycji okna aplikacji
     * @param deltaF - jest to wektor przesunięcia focusView względem pozycji
     *               (w layout) środka rozdziału
     * @param deltaE - jest to wektor przesunięcia exposureView względem pozycji
     *               (w layout) środka rozdziału
     */
    private fun splitFocusAndExposurePosition(position: Point, deltaF: Point, deltaE: Point) {
        // Subtracting length on both axes turns the split center into a top-left corner; the "- +"
        // is plain subtraction. For example, center (200, 300) with length 40 gives (160, 260).
        val viewPosition = Point(
            position.x - focusView.length, position.y -
                    + focusView.length
        )
        hideViewWithAnimation(SplittingType.FOCUS_EXPOSURE) {
        }
        // Both markers start stacked at the same top-left and then each moves away by its own
        // delta, ending length before its finger on both axes.
        updateFocusViewPosition(viewPosition)
        updateExposureViewPosition(viewPosition)
        setDraggableViewTranslateAnimationFromPosition(
            deltaF.x.toFloat(),
            deltaF.y.toFloat(),
            focusView
        ) {}
        setDraggableViewTranslateAnimationFromPosition(
            deltaE.x.toFloat(),
            deltaE.y.toFloat(),
            exposureView
        ) {}
    }


    /**
     * spradza czy zbliza sie do siebie i ewentualnie lacz
     */
    fun checkOverlapingFocus() {
        // The dragged focus marker is passed first, so a merged marker appears around the focus
        // marker's position.
        val focusX = focusView.x.toDouble()
        val focusY = focusView.y.toDouble()
        val exposureX = exposureView.x.toDouble()
        val exposureY = exposureView.y.toDouble()
        checkOverlapingViews(focusX, focusY, exposureX, exposureY)
    }

    /**
     * spradza czy zbliza sie do siebie i ewentualnie lacz
     */
    fun checkOverlapingExposure() {
        // Exposure is passed first here, so the merged marker appears around the dragged exposure
        // marker rather than the focus marker.
        val focusX = exposureView.x.toDouble()
        val focusY = exposureView.y.toDouble()
        val exposureX = focusView.x.toDouble()
        val exposureY = focusView.y.toDouble()
        checkOverlapingViews(focusX, focusY, exposureX, exposureY)
    }

    /**
     * polaczenie w jeden widok
     */
    fun finishSplitFocusAndExposure() {
        // Without a split there is nothing to hide, so the calls below are skipped entirely.
        if (isFocusSplited()) {
            hideViewWithAnimation(SplittingType.FOCUS) {
                focusView.visibility = View.INVISIBLE
                focusView.alpha = 1f
            }
            hideViewWithAnimation(SplittingType.EXPOSURE) {
                exposureView.visibility = View.INVISIBLE
                exposureView.alpha = 1f
            }
            //FOCUS
            updateFocusViewPosition(Point(focusView.x.toInt(), focusView.y.toInt()))
            // The exposure marker is snapped onto the focus marker's position, truncated to Int,
            // so both hidden markers share one spot before the next split.
            updateExposureViewPosition(Point(focusView.x.toInt(), focusView.y.toInt()))
        }
    }

    /**
     * polaczenie z animacja
     */
    fun finishSplitFocusAndExposureWithAnimation(x: Float, y: Float) {
        // After the translation, each marker is left INVISIBLE with alpha reset to 1, so a later
        // show animation starts from a known state.
        focusView.disappearWithTranslation(x, y) {
            focusView.visibility = View.INVISIBLE
            focusView.alpha = 1f
        }
        exposureView.disappearWithTranslation(x, y) {
            exposureView.visibility = View.INVISIBLE
            exposureView.alpha = 1f
        }
        //FOCUS
        updateFocusViewPosition(Point(focusView.x.toInt(), focusView.y.toInt()))
        //EXPOSURE
        updateExposureViewPosition(Point(focusView.x.toInt(), focusView.y.toInt()))
        // The split point is reported at once, before either disappear animation finishes.
        splittingViewManager.setSplitPoint(x, y)
    }


    /**
     * rozdzielenie focus i exposure
     */
    fun splitFocusAndExposureFromOrigin() {
        // The combined marker is hidden while both separate markers move outward from its x +
        // length, y + length point.
        this.hideViewWithAnimation(SplittingType.FOCUS_EXPOSURE) {
        }
        this.showFocusViewWithAnimation {
        }
        this.showExposureViewWithAnimation {
        }
    }

    /**
     * ukrywanie part widokow
     */
    private fun hideViewWithAnimation(type: SplittingType, task: () -> Unit) {
        // Any exception is logged and swallowed; in that case the task is not run.
        try {
            var view = when (type) {
                SplittingType.FOCUS -> focusView
                SplittingType.EXPOSURE -> exposureView
                SplittingType.FOCUS_EXPOSURE -> focusExposureView
            }
            val animH = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
            val animSet = AnimatorSet().apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        task()
                    }
                })
                play(animH)
                duration = 250
            }
            animSet.start()
            // GONE is set right after the fade starts, so visibility-based checks flip before
            // onAnimationEnd runs the task.
            view.visibility = View.GONE

        } catch (e: Exception) {
            Logger.e(this.javaClass.simpleName, "Failed to apply animation on disappearing", e)
        }
    }

    /**
     * pokazywanie focusView
     */
    private fun showFocusViewWithAnimation(task: () -> Unit) {
        setDraggableViewTranslateAnimation(
            focusExposureView.x + focusExposureView.length,
            focusExposureView.y + focusExposureView.length,
            focusView
        ) {

        }
    }

    /**
     * pokazywanie exposureView
     */
    private fun showExposureViewWithAnimation(task: () -> Unit) {
        setDraggableViewTranslateAnimation(
            focusExposureView.x + focusExposureView.length,
            focusExposureView.y + focusExposureView.length,
            exposureView
        ) {

        }
    }

    /**
     * kalkulacja przesuniecia i alpha
     */
    private fun setDraggableViewTranslateAnimation(
        f: Float,
        e: Float,
        draggableView: DraggableView,
        postAnimation: () -> Unit
    ) {
        // The view is made visible before animating, so the alpha fade from 0 is what the user
        // sees.
        draggableView.visibility = View.VISIBLE
        // calculation direction of moving
        var a = 0f
        var b = 0f
        // Offsets of 200 px push the marker toward the area's center. For example, TOP_LEFT moves
        // it right and down, and BOTTOM_RIGHT moves it left and up.
        when (quadrantOf(f, e)) {
            Quadrant.TOP_LEFT -> {
                a = 200f
                b = 200f
            }
            Quadrant.BOTTOM_LEFT -> {
                a = 200f
                b = -200f
            }
            Quadrant.TOP_RIGHT -> {
                a = -200f
                b = 200f
            }
            Quadrant.BOTTOM_RIGHT -> {
                a = -200f
                b = -200f
            }
        }
        //alfa
        val animH = ObjectAnimator.ofFloat(
            draggableView, "alpha",
            0f, 1f
        )
        //scale
        val animScaleX = ObjectAnimator.ofFloat(
            draggableView, "scaleX",
            0.7f, 1f,
            0.7f
        )

        // The keyframes 0.7, 1, 0.7 grow the view to full size halfway through and leave it at 0.7
        // scale at the end.
        val animScaleY = ObjectAnimator.ofFloat(
            draggableView, "scaleY",
            0.7f, 1f,
            0.7f
        )
        //position
        var animTranslationX: ObjectAnimator? = null
        // The focus marker moves only horizontally, and any other type only vertically, so the two
        // markers separate on different axes. With f = 100 and a = 200, the focus marker's center
        // ends at x = 300.
        if (draggableView.splittingType === SplittingType.FOCUS) {
            animTranslationX = ObjectAnimator.ofFloat(
                draggableView, "translationX",
                f + a - draggableView.left - draggableView.width / 2
            )
        } else {
            animTranslationX = ObjectAnimator.ofFloat(
                draggableView, "translationY",
                e + b - draggableView.top - draggableView.height / 2
            )
        }

        val animSet = AnimatorSet().apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    postAnimation()
                }
            })
            play(animH).with(animTranslationX).with(animScaleX).with(animScaleY)
            duration = 300
        }
        animSet.start()
    }


    /**
     * Classifies a point into one of four quadrants of the split area.
     */
    private fun quadrantOf(x: Float, y: Float): Quadrant {
        var sW: Int
        var sH: Int

        // When the listener gives no area size, the full screen size in pixels is used instead,
        // computed as dp size times density from the system resources.
        val areaWidth = splittingViewManager.splitAreaWidth
        if (areaWidth == null) {
            val dpWidth: Float = Resources.getSystem().configuration.screenWidthDp.toFloat()
            val scale: Float = Resources.getSystem().displayMetrics.density
            sW = (dpWidth * scale).toInt()
        } else {
            sW = areaWidth
        }

        val areaHeight = splittingViewManager.splitAreaHeight
        if (areaHeight == null) {
            val dpHeight: Float = Resources.getSystem().configuration.screenHeightDp.toFloat()
            val scale: Float = Resources.getSystem().displayMetrics.density
             sH = (dpHeight * scale).toInt()
        } else {
            sH = areaHeight
        }

       // The halves use integer division, and points exactly on a halfway line go right or down.
       // With sW = 1080, x = 540 is TOP_RIGHT or BOTTOM_RIGHT.
       return if (x < sW / 2 && y < sH / 2) {
            Quadrant.TOP_LEFT
        } else if (x < sW / 2 && y >= sH / 2) {
            Quadrant.BOTTOM_LEFT
        } else if (x >= sW / 2 && y < sH / 2) {
            Quadrant.TOP_RIGHT
        } else {
            Quadrant.BOTTOM_RIGHT
        }

    }

    private fun setDraggableViewTranslateAnimationFromPosition(
        dX: Float,
        dY: Float,
        draggableView: DraggableView,
        postAnimation: () -> Unit
    ) {
        draggableView.visibility = View.VISIBLE
        //alfa
        val animH = ObjectAnimator.ofFloat(draggableView, "alpha", 0f, 1f)
        //scale
        val animScaleX = ObjectAnimator.ofFloat(
            draggableView, "scaleX",
            0.7f, 1f,
            0.7f
        )
        val animScaleY = ObjectAnimator.ofFloat(
            draggableView, "scaleY",
            0.7f, 1f,
            0.7f
        )

        // Since x = left + translationX, a target of x + dX - left moves the view by dX from where
        // it currently is. For example, x = 160 with dX = -100 ends at x = 60.
        val animTranslationX = ObjectAnimator.ofFloat(
            draggableView, "translationX",
            draggableView.x + dX - draggableView.left
        )
        val animTranslationY = ObjectAnimator.ofFloat(
            draggableView, "translationY",
            draggableView.y + dY - draggableView.top
        )
        val animSet = AnimatorSet().apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    postAnimation()
                }
            })
            play(animH).with(animTranslationX).with(animTranslationY).with(animScaleX)
                .with(animScaleY)
            duration = 300
        }
        animSet.start()
    }


    fun setDraggableViewWidthAnimation(
        x: Float, y: Float,
        draggableView: DraggableView,
        postAnimation: () -> Unit
    ) {
        draggableView.visibility = View.VISIBLE
        // Centers the view on (x, y) by subtracting half its width and height.
        draggableView.x = x - draggableView.width / 2
        draggableView.y = y - draggableView.height / 2
        val animH = ObjectAnimator.ofFloat(draggableView, "alpha", 0f, 1f)
        val animScaleX = ObjectAnimator.ofFloat(
            draggableView, "scaleX",
            0.7f, 1f,
            0.7f
        )
        val animScaleY = ObjectAnimator.ofFloat(
            draggableView, "scaleY",
            0.7f, 1f,
            0.7f
        )
        val animSet = AnimatorSet().apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    postAnimation()
                }
            })
            play(animH).with(animScaleX).with(animScaleY)
            // Shorter than the 300 ms used by the split animations.
            duration = 180
        }
        animSet.start()
    }

    /**
     * laczenie widokow, gdy focus i exposure na siebie nachodza
     */
    private fun checkOverlapingViews(f: Double, e: Double, tmpF: Double, tmpE: Double) {
        // The distance is measured between the two markers' top-left corners.
        val distance = abs(hypot(abs(f - tmpF), abs(e - tmpE))).toDouble()
        // The markers merge once that distance is below roughly length. With length 60, corners
        // (100, 100) and (140, 130) are 50 apart, so they merge.
        if (distance - abs(focusView.length) < 0.0001) { //focus & exposure overlaping!
            // The merge does nothing unless the markers are split, but the timer restart and the
            // combined marker's appearance below still happen.
            finishSplitFocusAndExposure()
            restartTime()
            // The combined marker is centered length past the first marker's corner; with f = e =
            // 100 and length 60, that is (160, 160).
            setDraggableViewWidthAnimation(
                f.toFloat() + focusView.length,
                e.toFloat() + focusView.length,
                focusExposureView
            ) {
            }
        }
    }

    //////////// MULTI TOUCH ////////////
    /**
     * 2 palce na ekranie
     */
    override fun onTwoFingerTap(motionEvent: MotionEvent) {
        // Acts only on exactly two pointers and only when the markers are not already split.
        if (motionEvent.pointerCount == 2 && !this.isFocusSplited()) {
            val pF = Point(motionEvent.getX(0).toInt(), (motionEvent.getY(0).toInt()))
            val pE = Point(motionEvent.getX(1).toInt(), (motionEvent.getY(1).toInt()))
            val mp: Point?
            if (!this.isFocus()) {
                mp = Point((pF.x + pE.x) / 2, (pF.y + pE.y) / 2)
            } else {
                mp = Point(
                    focusExposureView.x.toInt() + focusExposureView.length,
                    focusExposureView.y.toInt() + focusExposureView.length
                )
            }
            // Each delta runs from the split center to its finger. Fingers at (100, 200) and (300,
            // 400) with a midpoint of (200, 300) give (-100, -100) and (100, 100).
            val deltaF = Point(pF.x - mp.x, pF.y - mp.y)
            val deltaE = Point(pE.x - mp.x, pE.y - mp.y)

            splitFocusAndExposurePosition(mp, deltaF, deltaE)

        }
    }

    companion object {
        /**
         * In seconds; multiplied by 1000 when the timer is created.
         */
        private const val SPLITTING_VISIBILITY_TIME = 3
    }
}
