/*
 * On the fragment's activity, resets view state and media state and then rebuilds view state, in
 * that order. Any exception is logged, not rethrown.
 */
package com.renvara.momentprocamera.feature.cameraroll.view

import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.base.presentation.AppActivity

class UpdateViewRunnable(private val fragment: CameraRollPhotoViewerFragment) : Runnable {
    override fun run() {
        AppActivity.runOnActivity(fragment.activity) {
            try {
                fragment.resetViewState()
                fragment.resetMediaState()
                fragment.updateViewState()
            } catch (e: Exception) {
                Logger.e(fragment::class.java.simpleName, "Failed to update camera roll view!", e)
            }
        }
    }
}
