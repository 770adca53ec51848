/*
 * Shows an image over an opaque full-screen blocker for a set time, then fades the blocker out and
 * leaves. onCreate reads the image and hold time from intent extras and sleeps on a background
 * thread. It then posts the fade to the blocker view so the animation runs on the main thread, and
 * calls onBackPressed when the fade ends.
 */
package com.renvara.momentprocamera.base.presentation

import android.animation.Animator
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.ViewIds
import kotlin.concurrent.thread

class EclipseActivity : BaseActivity() {
    /**
     * Drawable shown on the blocker; 0 when the extra is absent.
     */
    private var resId: Int = 0
    /**
     * Hold time in milliseconds; 1000 applies only when there are no extras at all, since getLong
     * gives 0 for a missing key.
     */
    private var sleepingTime: Long = 1000

    private fun parseParameters() {
        val extras = intent.extras
        if (extras != null) {
            resId = extras.getInt("res_id_show")
            sleepingTime = extras.getLong("eclipse_time")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setupWindow(true)
        super.onCreate(savedInstanceState)
        if (DeviceUtils.isOnePlus7()) {
            setupOnePlus7Workaround()
        }

        setContentView(R.layout.activity_temporal_eclipse)

        parseParameters()

        val blocker = findViewById<FrameLayout>(ViewIds.screenBlockerFullScreen)
        // Starts fully opaque so the image covers the screen until the fade begins.
        blocker.alpha = 1f
        findViewById<ImageView>(ViewIds.screenBlockerImage).setImageResource(resId)

        thread(name = "temporary_eclipse") {
            try {
                Logger.d(javaClass.simpleName, "Eclipse started")
                Thread.sleep(sleepingTime)

                // Animate on main thread
                blocker.post {
                    blocker.animate().alpha(0f).setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            Logger.d(javaClass.simpleName, "Eclipse ended")
                            onBackPressed()
                        }
                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    }).start()
                }
            } catch (e: Exception) {
                // An interrupted sleep also lands here, closing the activity without the fade.
                Logger.e(javaClass.simpleName, "Failed to launch eclipse", e)
                finish()
            }
        }
    }

    override fun fragmentRestored(fragment: Fragment) {
        /* Empty */
    }
    /**
     * Hosts no fragments, so there is nothing to list or restore.
     */
    override fun viewFragments(): List<Fragment> = emptyList()

    companion object
}
