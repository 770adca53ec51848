/*
 * Callback that hands ImageSavedAction's path to presenter.addToGallery.
 */
package com.renvara.momentprocamera.feature.camera.preview

internal class ImageSavedRunnable(private val action: ImageSavedAction) : Runnable {
    override fun run() {
        action.presenter.addToGallery(action.path)
    }
}
