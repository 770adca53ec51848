package com.renvara.momentprocamera.feature.camera.preview.splittingcomponent

interface SplittingComponentListener {
  /**
   * Both split resource ids are nullable, so implementers may return null.
   */
  val startSplitResId: Int?

  val endSplitResId: Int?

  fun setSplitRatio(startRatio: Float, endRatio: Float)
}
