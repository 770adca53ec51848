/*
 * Turns the current CameraSettings into drawable resource ids for the overlay's capture-mode,
 * frame-rate, external-lens and resolution icons. Each property is a getter that reads the
 * settings again on every access, so the icon always matches the settings at the time of the call.
 */
package com.renvara.momentprocamera.feature.camera.preview.overlay

import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.data.domain.CameraSettings.ExternalLens
import com.renvara.momentprocamera.data.domain.CameraSettings.FpsMode

class CameraIconMapper(private val cameraSettings: CameraSettings) {
  val modeIconResId: Int
    get() = if (cameraSettings.isPhotoMode) R.drawable.ico_camera else R.drawable.ico_video

  val fpsIconResId: Int
    get() =
    when (cameraSettings.fpsMode) {
      FpsMode.FPS24 -> R.drawable.ico_fps_24
      FpsMode.FPS25 -> R.drawable.ico_fps_25
      FpsMode.FPS30 -> R.drawable.ico_fps_30
      FpsMode.FPS48 -> R.drawable.ico_fps_48
      FpsMode.FPS50 -> R.drawable.ico_fps_50
      FpsMode.FPS60 -> R.drawable.ico_fps_60
      FpsMode.FPS120 -> R.drawable.ico_fps_120
    }

  val lensIconResId: Int
    get() =
    when (cameraSettings.externalLens()) {
      ExternalLens.NO_LENS -> R.drawable.ico_moment_nolens
      ExternalLens.MACRO -> R.drawable.ico_moment_macro
      ExternalLens.SUPERFISH -> R.drawable.ico_moment_superfish
      ExternalLens.FISHEYE -> R.drawable.ic_fisheye_indicator
      ExternalLens.TELE -> R.drawable.ico_moment_tele
      ExternalLens.WIDE -> R.drawable.ico_moment_wide
      ExternalLens.ANAMORPHIC -> R.drawable.ico_moment_anamorphic
    }

  val resolutionIconResId: Int
    get() {
      val isHdResolution = cameraSettings.isHDResolution

      // Branches are checked in order, so HD wins over the other flags. 4K needs full HD false and
      // ultra HD true, so full HD and ultra HD both true still give 1080.
      return when {
        isHdResolution -> R.drawable.ico_res_720
        !cameraSettings.isFullHDResolution && cameraSettings.isUltraHDResolution -> R.drawable.ico_res_4k
        else -> R.drawable.ico_res_1080
      }
    }
}
