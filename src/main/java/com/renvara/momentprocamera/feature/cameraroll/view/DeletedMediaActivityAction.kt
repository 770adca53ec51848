/*
 * Handles a deleted media file on the UI thread, either dropping it from the album view or, for
 * raw files the device keeps, deleting the current item's raw path.
 */
package com.renvara.momentprocamera.feature.cameraroll.view

import android.app.Activity
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.momentprocamera.core.media.output.files.MediaProvider
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.Album

internal class DeletedMediaActivityAction(private val album: Album, private val fragment: CameraRollPhotoViewerFragment, private val isRaw: Boolean, private val path: String?) :
    (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        activity.runOnUiThread {
            // Non-raw files, or raw files the device deletes with their media, count as gone.
            if (!isRaw || DeviceUtils.isRawDeletedWithMedia()) {
                // If both `currentMediaItem` and `path` are null, this is also true and the
                // activity overload runs.
                if (fragment.currentMediaItem?.path == path) {
                    fragment.removeAlbumItem(album, activity)
                } else {
                    fragment.removeAlbumItem(album, path)
                }
            } else {
                // Otherwise only the raw file remains, so it is deleted and the album is left
                // unchanged.
                MediaProvider.deletePaths(
                    activity.applicationContext,
                    arrayOf(fragment.currentMediaItem?.rawPath), null, NoOpRunnable.NO_OP
                )
            }
        }
    }
}
