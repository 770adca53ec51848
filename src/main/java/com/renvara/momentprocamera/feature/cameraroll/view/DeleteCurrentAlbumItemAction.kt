/*
 * Deletes the fragment's current media item, then updates the viewer on the UI thread.
 */
package com.renvara.momentprocamera.feature.cameraroll.view

import android.app.Activity
import com.renvara.momentprocamera.core.media.output.files.MediaProvider
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.Album

internal class DeleteCurrentAlbumItemAction(private val fragment: CameraRollPhotoViewerFragment, private val activity: Activity, private val index: Int, private val album: Album) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        // The context comes from the `invoke` argument, but the callback posts through the
        // constructor's `activity`.
        MediaProvider.deletePaths(
            activity.applicationContext,
            arrayOf(fragment.currentMediaItem?.path),
            null,
            Runnable {
                this.activity.runOnUiThread {
                    // A negative index means there is no item to remove, so the fragment is told
                    // instead.
                    if (index < 0) {
                        fragment.onNoItemToDelete()
                    } else {
                        // `index` must be inside `album.items`, or this throws; the adapter is
                        // refreshed only after the removal.
                        fragment.removeItem(album.items[index])
                        fragment.refreshAdapter()
                    }
                }
            })
    }
}
