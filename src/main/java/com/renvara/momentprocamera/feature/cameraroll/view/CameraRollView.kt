package com.renvara.momentprocamera.feature.cameraroll.view

import com.renvara.momentprocamera.base.presentation.AppView
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem

/**
 * What the camera roll presenter asks of its view.
 */
interface CameraRollView : AppView {
    fun resumeVideo()
    fun resetVideo(afterInit: () -> Unit)
    fun stopVideo()
    fun onDeletedMedia(isRaw: Boolean, path: String)
    fun albumItemByPath(videoPath: String): MediaItem?
    fun updateDesqueezingVideoSetting(res: Int)
    fun updateGalleryAfterDesqueezing(path: String)
    fun informContentDisplayed()
}
