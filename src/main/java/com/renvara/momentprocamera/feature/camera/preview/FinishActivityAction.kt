/*
 * Finishes the given activity unless it is already finishing, so repeated calls don't call finish
 * again.
 */
package com.renvara.momentprocamera.feature.camera.preview

import android.app.Activity

internal object FinishActivityAction : (Activity) -> Unit {
    override fun invoke(it: Activity) {
        if (!it.isFinishing) it.finish()
    }
}
