package com.renvara.momentprocamera.base.presentation

import android.app.Activity
import com.renvara.base.utils.android.Logger

object ActivityUtils {
    /**
     * Runs block with the activity when there is one that is not finishing; tells whether it ran
     * through (false also when it threw, e.g. no activity for an intent).
     */
    fun withActivity(activity: Activity?, block: (Activity) -> Unit): Boolean = try {
        AppActivity.withActivity(activity, block)
    } catch (e: Exception) {
        Logger.warn(ActivityUtils::class.java.simpleName, "Failed to run with the activity", e)
        false
    }
}
