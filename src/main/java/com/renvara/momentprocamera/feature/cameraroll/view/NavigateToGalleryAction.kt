/*
 * Opens the given intent through the app's own activity navigation.
 */
package com.renvara.momentprocamera.feature.cameraroll.view

import android.app.Activity
import android.content.Intent
import com.renvara.momentprocamera.base.presentation.AppActivity

internal class NavigateToGalleryAction(private val intent: Intent) : (Activity) -> Unit {
    /**
     * The cast throws if the activity is not an `AppActivity`.
     */
    override fun invoke(activity: Activity) {
        (activity as AppActivity).navigate(intent, false)
    }
}
