/*
 * Fades a layout in over 1250 ms, then tells the fragment.
 */
package com.renvara.momentprocamera.feature.cameraroll.view

import android.animation.Animator
import androidx.coordinatorlayout.widget.CoordinatorLayout

internal class ShowFadeInRunnable(private val layout: CoordinatorLayout, private val fragment: CameraRollPhotoViewerFragment) : Runnable {
    override fun run() {
        // This runs only when alpha is exactly 0, so a partly visible layout is left as it is and
        // `onFadeInComplete` is never called.
        if (layout.alpha == 0f) layout.animate().setDuration(1250L).setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) { fragment.onFadeInComplete() }
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {}
        }).alpha(1.0f)
    }
}
