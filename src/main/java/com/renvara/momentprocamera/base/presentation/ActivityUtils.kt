package com.renvara.momentprocamera.base.presentation

import android.app.Activity

object ActivityUtils {
    /**
     * Runs block with the activity when there is one that is not finishing; tells whether it ran.
     */
    fun withActivity(activity: Activity?, block: (Activity) -> Unit): Boolean =
            AppActivity.withActivity(activity, block)
}
