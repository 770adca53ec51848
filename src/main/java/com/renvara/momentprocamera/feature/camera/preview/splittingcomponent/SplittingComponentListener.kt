package com.renvara.momentprocamera.feature.camera.preview.splittingcomponent

interface SplittingComponentListener {
  /**
   * Both sizes are nullable, so implementers may return null.
   */
  val splitAreaHeight: Int?

  val splitAreaWidth: Int?

  fun setSplitPoint(x: Float, y: Float)
}
