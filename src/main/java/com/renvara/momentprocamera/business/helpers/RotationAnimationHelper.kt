/*
 * Rotates a group of views to a shared orientation: startRotation animates each visible view on
 * its UI thread and sets the final angle directly on the others. The orientation and
 * previousOrientation fields are read only when the posted work runs, so callers set them before
 * calling start. The step comes from computeAngle, plus or minus 90 depending on the orientation
 * pair. Each animation's listener clears the view's animation when it ends. cancel empties the
 * view list and stops the HandlerThread kept in the companion object, which startRotation creates
 * when none exists.
 */
package com.renvara.momentprocamera.business.helpers

import android.animation.Animator
import android.os.Handler
import android.os.HandlerThread
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import com.renvara.base.utils.android.Logger

class RotationAnimationHelper(private val views: MutableList<View>) {
    /**
     * Set by startRotation and reset by clearAnimations, which runs first in every startRotation,
     * so each call clears the views' animations before starting new ones.
     */
    private var animating = false

    private val interpolator: Interpolator = defaultInterpolator
    private val duration = 250L

    private fun clearAnimations() {
        if (animating) {
            views.forEach { view -> view.clearAnimation() }
            animating = false
        }
    }

    private fun startBackgroundThread() {
        if (backgroundThread == null) {
            // Created only while backgroundThread is null, so every instance shares one thread;
            // the handler is bound to this thread's looper after start().
            backgroundThread = HandlerThread("CollectiveRotationHelperBackground").apply {
                start()
                backgroundHandler = Handler(looper)
            }
        }
    }

    private fun stopBackgroundThread() {
        backgroundThread?.apply {
            // quitSafely lets queued work finish, and join blocks the caller until the thread has
            // exited.
            quitSafely()
            join()
        }
        // Cleared after join so that the next startRotation creates a fresh thread.
        backgroundThread = null
    }

    var orientation = 0
    var previousOrientation = 0

    /**
     * Hidden views get the final angle without animation, on the view's UI thread.
     */
    private fun setRotationOnView(view: View) = view.post {
        try {
            view.rotation = orientation.toFloat()
        } catch (e: Exception) {
            Logger.error(javaClass.simpleName, "Failed to set rotation", e)
        }
    }

    private fun rotateView(view: View) {
        // Posted to the view's UI thread, so the caller of start() does not wait and the view is
        // only changed where it is drawn.
        view.post {
            try {
                animateRotation(view, orientation, previousOrientation)
            } catch (e: Exception) {
                Logger.error(javaClass.simpleName, "Failed to rotate view: ", e)
            }
        }
    }

    private fun animateRotation(view: View,
                                newOrientation: Int,
                                oldOrientation: Int) {
        val rotationAngle = computeAngle(
                newOrientation,
                oldOrientation
        )
        // For 90 and 270 the signed step is the target; for any other orientation the orientation
        // itself is the target. For example, new 180 from old 90 gives a step of -90 but a target
        // of 180, while new 270 from old 0 gives -90.
        val animationRotation = rotationAngle.let {
            when (newOrientation) {
                270, 90 -> return@let it
                else -> return@let newOrientation.toFloat()
            }
        }
        val rotationAnimator = createRotationAnimation(
                rotationAngle,
                view,
                oldOrientation,
                newOrientation
        )
        try {
            view.post {
                // rotation() animates to an absolute angle, using the interpolator and the 250 ms
                // duration set in createRotationAnimation.
                try { rotationAnimator.rotation(animationRotation) }
                catch (e: Exception) {
                    Logger.error(javaClass.simpleName, "Failed to rotate view: $view", e)
                }
            }
        } catch (e: Exception) {
            Logger.error(RotationAnimationHelper::class.java.simpleName, "Failed to animate: ", e)
        }
    }

    private fun createRotationAnimation(animationRotation: Float,
                                        view: View,
                                        oldOrientation: Int,
                                        newOrientation: Int): ViewPropertyAnimator = view.animate().apply {
        setInterpolator(this@RotationAnimationHelper.interpolator)
        setDuration(this@RotationAnimationHelper.duration)
        setListener(ClearAnimationListener(view))
    }

    fun cancel() {
        // Empties the list given to the constructor, so later startRotation calls touch no views
        // until that list is refilled.
        views.clear()
        stopBackgroundThread()
    }

    fun start() {
        startRotation()
    }

    fun startRotation() {
        startBackgroundThread()
        clearAnimations()
        // clearAnimations always leaves animating false, so this branch runs on every call.
        if (!animating) {
            animating = true
            // Visible views animate; views with any other visibility go straight to the final
            // angle.
            views.forEach { view ->
                if (view.visibility == View.VISIBLE) {
                    rotateView(view)
                } else {
                    setRotationOnView(view)
                }
            }
        }
    }

    class ClearAnimationListener(private val view: View) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
            try {
                // Runs when the property animation ends; a failure is logged rather than thrown.
                view.clearAnimation()
            } catch (e: Exception) {
                Logger.error(ClearAnimationListener::class.java.simpleName
                        , "Failed to clear animation", e)
            }
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
        }

    }

    companion object {
        // The background thread and its handler are shared by all helper instances.
        private var backgroundHandler: Handler? = null
        private var backgroundThread: HandlerThread? = null
        private val defaultInterpolator = AccelerateDecelerateInterpolator()

        // Returns -90 for the listed orientation transitions and 90 for all others.
        fun computeAngle(newOrientation: Int,
                         oldOrientation: Int): Float {
            val flip: Boolean = when {
                newOrientation == 0 && oldOrientation == 270 -> true
                newOrientation == 270 && oldOrientation == 180 -> true
                else -> when {
                    newOrientation == 180 && oldOrientation == 90 -> true
                    newOrientation == 270 && oldOrientation == 0 -> true
                    else -> false
                }
            }
            // Example: new 0 from old 270 flips the sign and gives -90, while new 90 from old 0
            // gives 90.
            return 90f.times(if (flip) -1 else 1)
        }

        /**
         * Returns the same result as computeAngle for the same arguments, and so does rotationFor.
         */
        fun calculate(newOrientation: Int, oldOrientation: Int): Float = computeAngle(newOrientation, oldOrientation)

        fun rotationFor(newOrientation: Int, oldOrientation: Int): Float = computeAngle(newOrientation, oldOrientation)
    }
}

/**
 * The name the camera screen uses for this helper.
 */
typealias CollectiveViewRotationAnimationHelper = RotationAnimationHelper
