/*
 * Dims an OverlayedPreview fully for a set time and shows a blocker image instead when the dim
 * call returns false. The class holds the image resource and duration, and the view does the
 * dimming.
 */
package com.renvara.momentprocamera.feature.camera.preview.overlay

import com.renvara.base.utils.android.Logger

open class OverlayPreview(private val idResourceImage: Int, private val time: Long = 500) {

  fun showOverlay(view: OverlayedPreview, postExecution: () -> Unit = { }) {
    Logger.debug(this.javaClass.simpleName, "Showing switch camera mode animation")
    // Only a false result from dimPreview sets the blocker image. postExecution is passed to
    // dimPreview alone.
    if (!view.dimPreview(true, involveEnhancedProgress = false, dimmingValue = 1.0f, time = time, postExecution = postExecution)) {
      view.updateScreenBlockerImage(resId = idResourceImage)
    }
  }

  interface OverlayedPreview {
    fun dimPreview(
      dim: Boolean,
      involveEnhancedProgress: Boolean = true,
      dimmingValue: Float = 0.5f,
      time: Long = 500,
      postExecution: () -> Unit = {}
    ): Boolean

    fun updateScreenBlockerImage(resId: Int)
  }

  companion object
}
