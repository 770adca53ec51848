/*
 * Sets a details view's alpha and height from the current item and a collapse flag.
 */
package com.renvara.momentprocamera.feature.cameraroll.view

import android.view.View

internal class PhotoViewerVisibilityUpdater(private val view: View, private val fragment: CameraRollPhotoViewerFragment, private val collapse: Boolean) : Runnable {

    override fun run() {
        // Anamorphic items hide the view; otherwise it is fully opaque.
        view.alpha = if (fragment.currentMediaItem?.isAnamorphic() == true ) 0f else 1f
        // When expanding, the view's tag must hold the height as an Int, or the cast throws.
        view.layoutParams.height = if(collapse) 0 else (view.tag as Int)
    }


}
