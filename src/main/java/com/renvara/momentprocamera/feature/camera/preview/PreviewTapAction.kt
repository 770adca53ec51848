/*
 * Handles a tap on the preview at (x, y). If focus is not automatic, it sets the F advanced option
 * to auto and publishes an ADVANCED_SETTING_CHANGE event on the presenter's settings bus. It then
 * starts the overlay's width animation for the focus-exposure view at the tap point. The lambda it
 * passes focuses the camera there and places the focus and exposure views on that point.
 */
package com.renvara.momentprocamera.feature.camera.preview

import android.app.Activity
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.data.domain.CameraSettingsEvent
import com.renvara.momentprocamera.data.domain.CameraSettingsEventType

internal class PreviewTapAction(private val cameraSettings: CameraSettings, private val presenter: CameraPreviewPresenter, private val x: Float, private val y: Float) : (Activity) -> Unit {
    override fun invoke(it: Activity) {
        if (!cameraSettings.isAutoFocus) {
            cameraSettings.autoSetup(cameraSettings.findAdvancedOption("F"))
            presenter.settingsEventBus.execute(CameraSettingsEvent(CameraSettingsEventType.ADVANCED_SETTING_CHANGE, cameraSettings, "F"))
        }
        presenter.view.overlay.setDraggableViewWidthAnimation(x, y, presenter.view.overlay.focusExposureView, {
            presenter.view.focusAt(x.toInt(), y.toInt())
            // Subtracting half the focus-exposure view's size centres both views on the tap: with
            // a 200-pixel-wide view and a tap at x 500, x is set to 400.
            presenter.view.overlay.focusView.x = x - presenter.view.overlay.focusExposureView.width / 2
            presenter.view.overlay.focusView.y = y - presenter.view.overlay.focusExposureView.height / 2
            presenter.view.overlay.exposureView.x = x - presenter.view.overlay.focusExposureView.width / 2
            presenter.view.overlay.exposureView.y = y - presenter.view.overlay.focusExposureView.height / 2
        })
    }
}
