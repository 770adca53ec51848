/*
 * Deletes one fixed media path through `MediaProvider`, as an activity action that does nothing
 * more.
 */
package com.renvara.momentprocamera.feature.cameraroll.view

import android.app.Activity
import com.renvara.momentprocamera.core.media.output.files.MediaProvider

internal class DeleteAlbumItemAction(private val path: String) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        // The application context outlives the activity, and the callback is the no-op runnable.
        MediaProvider.deletePaths(
            activity.applicationContext,
            arrayOf(path), null,
            DeleteAlbumItemNoOpRunnable
        )
    }
}
