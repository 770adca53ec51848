/*
 * Asks MediaProvider to scan the saved file at path, with an ImageSavedRunnable passed as the
 * callback that adds that path to the presenter's gallery.
 */
package com.renvara.momentprocamera.feature.camera.preview

import android.app.Activity
import com.renvara.momentprocamera.core.media.output.files.MediaProvider

internal class ImageSavedAction(val presenter: CameraPreviewPresenter, val path: String) : (Activity) -> Unit {
    override fun invoke(it: Activity) {
        MediaProvider.scanFiles(it.applicationContext, arrayOf(path), null, ImageSavedRunnable(this))
    }
}
