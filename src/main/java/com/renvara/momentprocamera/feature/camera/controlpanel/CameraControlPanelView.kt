/*
 * Declares what a control panel presenter can ask of its view: enabling the panel and gallery, the
 * gallery thumbnail and spinner, photo or video mode, orientation and reset handling, the manual
 * setting row and slider, the lens switcher and recording info. Every member is a command except
 * unsupportedMultiLensMessage, which returns the text to show.
 */
package com.renvara.momentprocamera.feature.camera.controlpanel

import com.renvara.momentprocamera.base.presentation.AppView
import com.renvara.momentprocamera.data.domain.AdvancedCameraSetting

/**
 * What the control panel presenter asks of the footer panel (shutter, mode, gallery, manual
 * controls row and slider, recording info).
 */
interface CameraControlPanelView : AppView {
    fun enableControlPanel(enable: Boolean)
    fun enableGallery(enable: Boolean)
    fun forcePreviewGallery()
    fun updateGalleryThumbnail(path: String, video: Boolean, isRaw: Boolean)
    fun showGallerySpinner(show: Boolean)
    fun hideFullPreview()
    fun toastCustomFolderReset()
    fun photoMode(anamorphic: Boolean)
    fun videoMode()
    fun launchPhotoTakenAnimation()
    fun onDeviceOrientationChange(orientation: Int, previousOrientation: Int)
    fun onResetAll()
    fun onAdvancedSettingChange(advancedCameraSetting: AdvancedCameraSetting?)
    fun refreshUnderlining(advancedCameraSetting: AdvancedCameraSetting?)
    fun updateSelectedSettingSlider(advancedCameraSetting: AdvancedCameraSetting)
    fun updateValueOptionLabelOn(advancedCameraSetting: AdvancedCameraSetting, value: String)
    fun updateLensSwitcherText(text: String)
    fun showLensSwitcher(dual: Boolean)
    fun unsupportedMultiLensMessage(): String
    fun updateVideoInfoFps(fps: Int)
    fun updateVideoInfoResolution(resolution: Int?)
    /**
     * delayed defaults to false, so callers may pass just the elapsed-time text.
     */
    fun updateVideoInfoElapsedTime(elapsedTimeTxt: String, delayed: Boolean = false)
    fun onVideoStarted()
    fun onVideoEnded()
    fun onCameraInverted()
    fun refresh()
}
