/*
 * Shows or hides a view around an animation, so a fade-in starts visible and a fade-out is removed
 * from layout only after it ends.
 */
package com.renvara.momentprocamera.feature.cameraroll.view

import android.animation.Animator
import android.view.View

class AnimatorVisibilityListener internal constructor(private val visible: Boolean, private val view: View): Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {}
    /**
     * Showing the view at the start lets the reveal animation be seen.
     */
    override fun onAnimationStart(animation: Animator?) { if (visible) view.visibility = View.VISIBLE }
    override fun onAnimationCancel(animation: Animator?) {}
    /**
     * Hiding only at the end keeps the exit animation visible; a cancel changes nothing.
     */
    override fun onAnimationEnd(animation: Animator?) { if (!visible) view.visibility = View.GONE }
}
