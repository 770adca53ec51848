/*
 * Drives the camera screen's controls from camera events. The five use-case subscriptions made in
 * registerUseCases deliver settings, camera actions, taken photos, mode switches and orientation
 * readings to the consumers near the end, which turn them into calls on the fragment returned by
 * view(). Most camera actions pass through actionCameraConsumer, which applies white balance,
 * focus, exposure, ISO and shutter speed, grid, lens and recording changes. This class also sends
 * events back through actionCameraUseCase to toggle histograms and the waveform. Shared state is
 * small: the cached level overlay, the first-seen photo/video mode and the last device
 * orientation. Lifecycle hooks pair up: onStart/onStop for the audio meter and the camera,
 * onResume/onPause for rotation tracking, and onViewCreated/doOnDestroy for cached views and
 * pending posts.
 */
package com.renvara.momentprocamera.feature.camera

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Build
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.crashlytics.android.Crashlytics
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager
import com.renvara.momentprocamera.business.helpers.DeviceRotationManager
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase
import com.renvara.momentprocamera.business.usecases.PhotoTakenUseCase
import com.renvara.momentprocamera.business.usecases.SetCameraSettingsUseCase
import com.renvara.momentprocamera.business.usecases.SwitchCameraModeUseCase
import com.renvara.momentprocamera.data.domain.AdvancedCameraSetting
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.data.domain.CameraSettingsEvent
import com.renvara.momentprocamera.data.domain.CameraSettingsEventType
import com.renvara.momentprocamera.data.domain.media.Photo
import com.renvara.momentprocamera.persistence.repository.DeviceKnowledgeBaseRepository
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import com.renvara.momentprocamera.feature.MomentBasePresenter
import com.renvara.momentprocamera.feature.audiometer.AudioMeter
import com.renvara.momentprocamera.feature.camera.preview.overlay.CameraIconMapper
import com.renvara.momentprocamera.thirdparty.camera2kit.view.HiddenGLSurfaceView
import com.renvara.momentprocamera.utils.ui.widgets.GridLevelOverlayView
import com.renvara.momentprocamera.utils.ui.widgets.GridOverlayView
import com.renvara.momentprocamera.utils.ui.widgets.ShutterButtonView
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Presenter for CameraViewFragment. Every dependency is injected through the constructor, and the
 * use cases are subscribed to only in registerUseCases.
 */
class CameraViewPresenter constructor(private val actionCameraUseCase: ActionCameraUseCase,
                                      private val deviceCameraManager: DeviceCameraManager,
                                      private val setCameraSettingsUseCase: SetCameraSettingsUseCase,
                                      private val getCameraSettingsUseCase: GetCameraSettingsUseCase,
                                      private val deviceRotationManager: DeviceRotationManager,
                                      private val orientationChangeUseCase: OrientationChangeUseCase,
                                      private val photoTakenUseCase: PhotoTakenUseCase,
                                      private val audioMeter: AudioMeter,
                                      private val userPreferencesRepository: UserPreferencesRepository,
                                      private val deviceKnowledgeBaseRepository: DeviceKnowledgeBaseRepository,
                                      private val switchCameraModeUseCase: SwitchCameraModeUseCase) : MomentBasePresenter<CameraViewFragment>() {

    companion object {
        /**
         * The same four permissions are both requested and checked. The audio meter and the camera
         * launch need all of them together, not just RECORD_AUDIO or CAMERA alone.
         */
        private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO)
    }

    /**
     * Cached in onViewCreated and cleared in doOnDestroy. Every use goes through a safe call, so
     * outside that window grid, tilt and rotation updates do nothing.
     */
    private var gridLevelOverlay: GridLevelOverlayView? = null
    /**
     * Stays null until the first settings reach lensIndicatorVisibilityConsumer, which is the only
     * place that assigns it. That first assignment is what limits the initial mode setup to a
     * single run.
     */
    private var cameraMode: Boolean? = null
    /**
     * Holds the last device orientation in degrees. Only 0, 90, 180 and 270 change the audio meter
     * layout in updateViewOrientation. The starting value of 0 selects the simple meter.
     */
    private var cameraOrientation: Int = 0

    /**
     * Created with no arguments, so it posts to the looper of the thread that builds the
     * presenter. Its pending callbacks are removed in doOnDestroy.
     */
    private val audioMeterHandler = Handler()


    /**
     * Selects the lens stored in the clicked button's tag and closes the picker
     */
    private val externalLensSelectedListener = View.OnClickListener {
        // The tag is set on each lens button by setupExternalLensSelector, and this listener is
        // only ever attached to those buttons. The cast therefore finds an ExternalLens value
        // there.
        onLensSelected(it.tag as CameraSettings.ExternalLens)
        view().showConfigureExternalLensView(false)
    }

    /**
     * Tags are assigned whatever the value of shouldShow. Only the listener changes: passing false
     * sets a null listener, which removes click handling from all seven buttons.
     */
    private fun setupExternalLensSelector(shouldShow: Boolean) {
        val listener = if (shouldShow) {
            externalLensSelectedListener
        } else null

        view().requireView().findViewById<ImageView>(ViewIds.noLensButton).apply {
            this.tag = CameraSettings.ExternalLens.NO_LENS
            this.setOnClickListener(listener)
        }

        view().requireView().findViewById<ImageView>(ViewIds.macroLensButton).apply {
            this.tag = CameraSettings.ExternalLens.MACRO
            this.setOnClickListener(listener)
        }

        view().requireView().findViewById<ImageView>(ViewIds.fisheyeLensButton).apply {
            this.tag = CameraSettings.ExternalLens.FISHEYE
            this.setOnClickListener(listener)
        }

        view().requireView().findViewById<ImageView>(ViewIds.superFishLensButton).apply {
            this.tag = CameraSettings.ExternalLens.SUPERFISH
            this.setOnClickListener(listener)
        }

        view().requireView().findViewById<ImageView>(ViewIds.wideLensButton).apply {
            this.tag = CameraSettings.ExternalLens.WIDE
            this.setOnClickListener(listener)
        }

        view().requireView().findViewById<ImageView>(ViewIds.teleLensButton).apply {
            this.tag = CameraSettings.ExternalLens.TELE
            this.setOnClickListener(listener)
        }

        view().requireView().findViewById<ImageView>(ViewIds.anamorphicLensButton).apply {
            this.tag = CameraSettings.ExternalLens.ANAMORPHIC
            this.setOnClickListener(listener)
        }
    }

    /**
     * Sends WAVEFORM_OFF to the use case and hides the view, so the camera side and the screen
     * both drop the waveform.
     */
    private fun hideWaveform() {
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.WAVEFORM_OFF))
        view().showWaveform(false)
    }

    /**
     * Chooses which real-time panel to show from three inputs: whether recording is on, which
     * histogram the view has selected, and the user's preferences. Example: recording, the
     * recording info visible and the histogram preference true leads to the info being hidden and
     * resetHistogram(true) showing the luminosity histogram with the waveform off.
     */
    fun updateViewForRecordingState() {
        if (getCameraSettingsUseCase.currentSettings().isRecording) {
            // recording...
            view().showRealTimeInfoSelector(true)

            // While recording, the real-time info is replaced only when the user's preferences ask
            // for a histogram or a waveform. Otherwise it stays visible.
            if (view().isShowingRecordingInfo()) {
                if (shouldShowHistograms()) {
                    // user wanted histograms
                    view().showRealTimeInfo(false)
                    resetHistogram(true)
                } else if (shouldShowWaveform()) {
                    view().showRealTimeInfo(false)
                    view().showHistogram(false)
                    showWaveform()
                }
            } else {
                // Recording with no info panel: the next panel is picked from the current
                // histogram selection. Luminosity moves to RGB, RGB moves to the waveform or back
                // to the info, and the waveform falls back to the info.
                if (view().isShowingLuminocityHistogram()) {
                    showAndSwitchHistogram()
                } else if (view().isShowingRgbHistogram()) {
                    view().enableRealTimeInfoSelector()
                    view().showRealTimeInfo(false)
                    if (shouldShowWaveform()) {
                        showWaveform()
                        view().showHistogram(false)
                    } else {
                        showDefaultHistogram()
                    }
                } else if (view().isShowingWaveformHistogram()) {
                    showDefaultHistogram()
                } else {
                    // No histogram is selected yet, so one is requested through SWITCH_HISTOGRAM
                    // and made visible.
                    actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.SWITCH_HISTOGRAM))
                    view().showHistogram(true)
                    view().showRealTimeInfo(false)
                }
            }
        } else {

            // not recording..
            view().showRealTimeInfoSelector(false)

            // Not recording: each selected histogram is kept or swapped according to the
            // preferences. With neither preference set, the whole container is hidden.
            if (view().isShowingLuminocityHistogram()) {
                if (shouldShowHistograms()) {
                    // user wants histograms
                    showAndSwitchHistogram()
                } else if (shouldShowWaveform()) {
                    showWaveform()
                    view().showHistogram(false)
                } else {
                    view().showRealTimeInfoContainer(false)
                }
            } else if (view().isShowingRgbHistogram()) {
                if (shouldShowWaveform()) {
                    showWaveform()
                    view().showHistogram(false)
                } else if(shouldShowHistograms()){
                    // user wants histograms
                    showAndSwitchHistogram()
                } else{
                    view().showRealTimeInfoContainer(false)
                }
            } else if (view().isShowingWaveformHistogram()){
                if(shouldShowHistograms()){
                    // user wants histograms
                    resetHistogram(true)
                } else if (shouldShowWaveform()) {
                    showWaveform()
                    view().showHistogram(false)
                } else{
                    view().showRealTimeInfoContainer(false)
                }

            }

            // Runs after every not-recording branch, so container visibility and the floating
            // selector listener are evaluated again against the current mode.
            updateHistogram(false)
        }
    }

    /**
     * shouldHide is true only when recording starts. In that case the info is shown, the histogram
     * is hidden and only the floating selector is toggled. In the other branch shouldHide is
     * false, so the container visibility and the histogram visibility both follow shouldShow
     * alone.
     */
    private fun updateHistogram(shouldHide: Boolean) {
        val shouldShow = shouldShowHistogramsContainer()
        if (shouldHide) {
            view().showRealTimeInfoContainer(true)
            view().showRealTimeInfo(true)
            view().showHistogram(false)

            // The floating selector and its listener are offered only when the mode allows a
            // histogram container, for example not in high-speed video.
            if (shouldShow) {
                view().setListenerOnTimeInfoFloatingContainer()
                view().showRealTimeInfoFloatingViewContainerSelector()
            } else {
                view().setListenerOffTimeInfoFloatingContainer()
                view().hideRealTimeInfoFloatingViewSelector()
            }
        } else {
            view().setListenerOnTimeInfoFloatingContainer()
            view().showRealTimeInfoContainer(shouldShow || shouldHide)

            if (view().isShowingLuminocityHistogram() || view().isShowingRgbHistogram()) {
                if(shouldShowHistograms()){
                    // user wants histograms
                    view().showHistogram(shouldShow && !shouldHide)
                    view().showRealTimeInfoFloatingViewContainerSelector()
                } else if (shouldShowWaveform()) {
                    showWaveform()
                    view().showHistogram(false)
                } else{
                    view().showRealTimeInfoContainer(false)
                }
            } else if (view().isShowingWaveformHistogram()){
                if (shouldShowWaveform()) {
                    showWaveform()
                    view().showHistogram(false)
                }else if(shouldShowHistograms()){
                    // user wants histograms
                    resetHistogram(true)
                } else{
                    view().showRealTimeInfoContainer(false)
                }
            }
        }
    }

    /**
     * Reads the preference again on every call, so a change takes effect the next time the panels
     * are evaluated.
     */
    private fun shouldShowHistograms(): Boolean {
        return userPreferencesRepository.preferences().showHistogram
    }


    /**
     * In video mode, either preference enables the container, but high-speed video always disables
     * it. In photo mode only the histogram preference counts. Example: video, not high-speed,
     * histogram false and waveform true gives true, while the same preferences in photo mode give
     * false.
     */
    private fun shouldShowHistogramsContainer(): Boolean {
        val settings = getCameraSettingsUseCase.currentSettings()

        return if(settings.isVideoMode) {
            !settings.isHighSpeedVideoMode && (
                    userPreferencesRepository.preferences().showHistogram
                    || userPreferencesRepository.preferences().showWaveformHistogram
            )
        } else {
            shouldShowHistograms()
        }
    }


    /**
     * The waveform needs the preference and video mode, and it is refused only while recording in
     * high-speed video. Example: high-speed video that is not recording gives true; once recording
     * starts it gives false.
     */
    private fun shouldShowWaveform(): Boolean {
        val settings = getCameraSettingsUseCase.currentSettings()
        return userWantsWaveform() && settings.isVideoMode && ( !settings.isRecording || !settings.isHighSpeedVideoMode )
    }

    /**
     * The argument goes straight to showHistogram, so true makes the histogram visible. The
     * waveform is always turned off here, and the luminosity histogram is selected.
     */
    private fun resetHistogram(shouldHide: Boolean) {
        // The use case is told to reset before the view changes, so the luminosity selection shown
        // on screen matches what the camera side produces.
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.RESET_HISTOGRAM))
        view().showHistogram(shouldHide)
        view().enableLuminocityHistogram()
        view().stopHideUITimer()
        hideWaveform()
    }

    /**
     * Counterpart of resetHistogram: SWITCH_HISTOGRAM goes with the RGB selection. showHistogram
     * relies on this pairing when it re-sends the event for the selected histogram.
     */
    private fun showAndSwitchHistogram() {
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.SWITCH_HISTOGRAM))
        view().showHistogram(true)
        view().showRealTimeInfo(false)
        view().enableRgbHistogram()
        hideWaveform()
    }

    /**
     * Shows the text info in place of any histogram or waveform and re-enables its selector.
     */
    private fun showDefaultHistogram() {
        view().showRealTimeInfo(true)
        view().enableRealTimeInfoSelector()
        view().showHistogram(false)
        hideWaveform()
    }

    /**
     * With the grid on, the overlay is shown and sized to the preview, then drawn with an offset.
     * The offset is zero unless anamorphic, where it is width × (1 − 0.7523333…). Example: a 1080
     * px container gives 1080 − 812.52 = 267.48. With the grid off, it is drawn off and hidden.
     */
    private fun updateGridOverlaySizeByMode(cameraSettings: CameraSettings) {
        if (cameraSettings.isGridOn) {
            setGridLevelOverlayViewVisibility(View.VISIBLE)
            fitGridOverlayToPreview()

            var offset = 0f

            if (cameraSettings.isAnamorphic) {
                offset = (view().requireView().findViewById<FrameLayout>(ViewIds.camera_preview_container).width - (view().requireView().findViewById<FrameLayout>(ViewIds.camera_preview_container).width * 0.7523333333333333)).toFloat()
            }

            // The level overlay gets the same offset as the grid, so both shift together.
            view().requireView().findViewById<GridLevelOverlayView>(ViewIds.gridLevelOverlayView).offset = offset

            val gridOverlayView = view().requireView().findViewById<GridOverlayView>(ViewIds.gridOverlayView)

            // Any grid mode without its own drawing call falls through to drawOff, which still
            // receives the offset.
            when (cameraSettings.gridMode()) {
                CameraSettings.GridMode.THRIRDS -> gridOverlayView.drawThirds(offset)
                CameraSettings.GridMode.GOLDEN -> gridOverlayView.drawGolden(offset)
                CameraSettings.GridMode.SQUARE -> gridOverlayView.drawSquares(offset)
                else -> gridOverlayView.drawOff(offset)
            }

        } else {
            view().requireView().findViewById<GridOverlayView>(ViewIds.gridOverlayView).drawOff()
            setGridLevelOverlayViewVisibility(View.INVISIBLE)
        }

        // The mode is passed as its enum ordinal, so reordering GridMode changes what the level
        // overlay receives. This runs for both grid on and grid off.
        gridLevelOverlay?.onGridChangeRequested(cameraSettings.gridMode().ordinal)

    }

    private fun fitGridOverlayToPreview() {
        // The overlay size comes from the preview fragment's gridSize, so the grid lines up with
        // the visible preview rather than with the whole screen.
        view().updateGridOverlaySize(view().cameraPreviewFragment.gridSize)
    }

    private fun showWaveform() {
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.WAVEFORM_ON))
        view().showWaveform(true)
        view().enableWaveformHistogram()
    }

    /**
     * Stops the rotation tracking that onResume started.
     */
    override fun onPause() {
        deviceRotationManager.stop()
        super.onPause()
    }

    private fun requestPermissions() {
        // Request code 100 must match the branch in onRequestPermissionsResult. The !! throws if
        // the fragment is no longer attached to an activity.
        DeviceUtils.requestDangerousPermissions(view().activity!!, REQUIRED_PERMISSIONS, 100, R.string.allow_camera_message)
    }

    /**
     * A format change is sent only when raw mode is on and the current device cannot shoot raw.
     * Settings with no device are left unchanged.
     */
    private fun updateRawModeOnFrontFacingCamera() {
        val settings = getCameraSettingsUseCase.currentSettings()
        val device = settings.device
        // switch the format when the device can't shoot raw
        if (device != null && settings.isRawMode && !device.supportsRaw()) {
            actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.SETTING_CHANGE_FORMAT, settings))
        }
    }


    /**
     * Both getters throw a NullPointerException when the current settings hold no device, so
     * callers need an open camera.
     */
    val cameraMaxExposureCompensationValue: Float
        get() = getCameraSettingsUseCase.currentSettings().device?.cameraMaxExposureCompensationValue!!

    val cameraMinExposureCompensationValue: Float
        get() = getCameraSettingsUseCase.currentSettings().device?.cameraMinExposureCompensationValue!!

    private fun onConfigureExternalLensPressed() {
        view().showConfigureExternalLensView(true)
    }


    /**
     * The selection is applied before the icon update, because the icon is read from the current
     * settings.
     */
    private fun onLensSelected(selectedLens: CameraSettings.ExternalLens) {
        updateExternalLensSelection(selectedLens, true)
        updateExternalLensButtonImage()
    }

    private fun updateExternalLensButtonImage() {
        // The icon is taken from the lens stored in the current settings, not from the selected
        // argument.
        val iconMapper = CameraIconMapper(getCameraSettingsUseCase.currentSettings())
        val resId = iconMapper.lensIconResId
        view().requireView().findViewById<ImageView>(ViewIds.externalLensButton).setImageResource(resId)
    }


    /**
     * The old lens name is captured before the settings change, so SETTING_CHANGE_LENS carries
     * both the new settings and the previous lens. Reopening is optional: updates that come from
     * front-camera handling and from the initial highlight pass false or true as needed.
     */
    private fun updateExternalLensSelection(lens: CameraSettings.ExternalLens, shouldReopenCamera: Boolean) {
        val oldLens = getCameraSettingsUseCase.currentSettings().externalLens().toString()

        getCameraSettingsUseCase.currentSettings().selectExternalLens(lens)

        if (shouldReopenCamera) {
            // reopen camera in different lens
            setCameraSettingsUseCase.execute(null)
            actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.SETTING_CHANGE_LENS, getCameraSettingsUseCase.currentSettings(), oldLens))
        }

        val highlightColor = ContextCompat.getColor(view().requiredContext, R.color.Cyan)
        val defaultColor = ContextCompat.getColor(view().requiredContext, R.color.White)

        val iconButtons = arrayOf(
                view().requireView().findViewById<ImageView>(ViewIds.noLensButton),
                view().requireView().findViewById<ImageView>(ViewIds.wideLensButton),
                view().requireView().findViewById<ImageView>(ViewIds.teleLensButton),
                view().requireView().findViewById<ImageView>(ViewIds.macroLensButton),
                view().requireView().findViewById<ImageView>(ViewIds.superFishLensButton),
                view().requireView().findViewById<ImageView>(ViewIds.fisheyeLensButton),
                view().requireView().findViewById<ImageView>(ViewIds.anamorphicLensButton)
        )

        // first convert all icons to default color (1 selected at all times)
        for (iconButton in iconButtons) {
            // SRC_IN tints the whole icon shape with the given color, so each icon becomes plain
            // white before the selected one turns cyan.
            iconButton.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN)
        }

        // highlight the selected lens
        when (lens) {
            CameraSettings.ExternalLens.NO_LENS -> view().requireView().findViewById<ImageView>(ViewIds.noLensButton).setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN)
            CameraSettings.ExternalLens.WIDE -> view().requireView().findViewById<ImageView>(ViewIds.wideLensButton).setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN)
            CameraSettings.ExternalLens.TELE -> view().requireView().findViewById<ImageView>(ViewIds.teleLensButton).setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN)
            CameraSettings.ExternalLens.MACRO -> view().requireView().findViewById<ImageView>(ViewIds.macroLensButton).setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN)
            CameraSettings.ExternalLens.SUPERFISH -> view().requireView().findViewById<ImageView>(ViewIds.superFishLensButton).setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN)
            CameraSettings.ExternalLens.FISHEYE -> view().requireView().findViewById<ImageView>(ViewIds.fisheyeLensButton).setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN)
            CameraSettings.ExternalLens.ANAMORPHIC -> view().requireView().findViewById<ImageView>(ViewIds.anamorphicLensButton).setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Setting any click listener makes a view clickable, so this empty listener stops touches on
     * the overlay from reaching the controls underneath.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }

    private fun setupCorePermissionsOverlay() {
        val version = DeviceUtils.getVersionInfo(view().requiredContext).first

        // swallow clicks on the overlay
        view().requireView().findViewById<ConstraintLayout>(ViewIds.corePermissionsOverlay).setOnClickListener(NoOpClickListener)

        // The only way out of the overlay is this button. The permission result then arrives in
        // onRequestPermissionsResult.
        view().requireView().findViewById<Button>(ViewIds.grantPermissionButton).setOnClickListener { requestPermissions() }
    }

    /**
     * The overlay is hidden and the camera started before the settings use case runs, so settings
     * consumers see a started camera.
     */
    private fun launchCamera() {
        view().showPermissionsOverlay(false)
        view().startCamera()

        getCameraSettingsUseCase.execute(null)
    }

    /**
     * Reached from PREVIEW_READY and from a granted permission request. Without all four
     * permissions, the overlay is shown instead of starting the camera.
     */
    private fun launchCameraWithPermissions() {
        if (DeviceUtils.androidVersionGreaterOrEqual(Build.VERSION_CODES.M)) {
            if (DeviceUtils.hasPermission(view().activity!!, REQUIRED_PERMISSIONS)) {
                launchCamera()
            } else {
                view().showPermissionsOverlay(true)
            }
        }
    }

    /**
     * Used when a photo comes back without a path. The stop comes first so start opens a fresh
     * session.
     */
    private fun restartCamera() {
        view().stopCamera()
        view().startCamera()
    }

    /**
     * The order matters: in photo mode everything is first reset to auto, then white balance and
     * focus are applied, then the exposure controls, then the grid, and last the exposure event.
     * Any exception is logged, and the steps after it are skipped.
     */
    private fun applyCameraSettings(cameraSettings: CameraSettings) {
        try {
            if (getCameraSettingsUseCase.currentSettings().isPhotoMode) {
                // we want to reset our changes on photo mode back to auto
                resetAll()
            }
            // apply white balance & focus first
            applyNonLightRelatedSettings(cameraSettings)
            // update light settings
            applyLightRelatedManualSettings(cameraSettings)
            // update camera grid overlay...
            updateGridOverlaySizeByMode(cameraSettings)

            actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.SETTING_AFFECTED_EXPOSURE, cameraSettings))

            Logger.instance.log(javaClass.simpleName, "Camera Settings applied!")
        } catch (ex: Exception) {
            Logger.instance.log(javaClass.simpleName, "Failed to apply camera manualControls", ex)
        }

    }
    /**
     * Counts the manual controls that affect exposure. None means full auto, and only the flash is
     * updated. Exactly one means its value is applied as the exposure value within the min and
     * max. Two or more set ISO and shutter speed after 500 ms. Example: manual ISO and manual S
     * gives two, so the delayed path runs.
     */
    private fun applyLightRelatedManualSettings(cameraSettings: CameraSettings) {
        try {
            setAdvancedControlsEnabled(true)

            // manual light settings like ISO & Shutter Speed
            val lightControls = cameraSettings.getManualControls().filter { it.affectsExposure && !it.isAuto() }

            if (lightControls.isEmpty()) {
                // full auto
                view().flashChangeRequested(cameraSettings)
                return
            }

            if (lightControls.size == 1) {
                // user custom exposure
                var control = lightControls[0]
                val exposureVal = control.value

                // min and max exposure values are required here. If either is missing, the !!
                // throws and the catch below logs the failure.
                view().setExposureValue(exposureVal, cameraSettings.minExposureValue()!!.toInt(), cameraSettings.maxExposureValue()!!.toInt())

                view().flashChangeRequested(cameraSettings)
            } else {
                // user custom ISO & Shutter Speed
                applySettingDelayed {
                    // Runs after the delay, outside this try block, so a missing ISO or S value is
                    // not caught by it.
                    view().setISOAndShutterSpeed(cameraSettings.settingValue("ISO")!!, cameraSettings.settingValue("S")!!)
                }
                view().flashChangeRequested(cameraSettings)

            }
        } catch (ex: Exception) {
            Logger.instance.log(javaClass.simpleName, "Failed to apply light related manual camera manualControls", ex)
        }

    }

    /**
     * Only forwards the flag to the view's updateCameraAfterChange.
     */
    private fun setAdvancedControlsEnabled(enabled: Boolean) {
        view().updateCameraAfterChange(enabled)
    }

    private fun setAutoLightBalance() {
        view().setAutoISOAndShutterSpeed()
        view().setAutoExposureValue()

        view().setAutoISOAndShutterSpeed()
    }

    /**
     * Camera updates are turned off first and turned on again in applyLightRelatedManualSettings,
     * which applyCameraSettings calls next. Each control is passed straight to
     * actionCameraConsumer, so it is handled by the same ADVANCED_SETTING_CHANGE branch as events
     * from the use case.
     */
    private fun applyNonLightRelatedSettings(cameraSettings: CameraSettings) {
        view().updateCameraAfterChange(false)

        // settings that don't affect exposure, e.g. AWB/AF
        val nonLightManualControls = cameraSettings.getManualControls().filter { !it.affectsExposure }

        fun applySettingsModifier(control: AdvancedCameraSetting) {
            actionCameraConsumer.accept(CameraSettingsEvent(CameraSettingsEventType.ADVANCED_SETTING_CHANGE, cameraSettings, control.name))
        }

        nonLightManualControls.forEach {
            // White balance is posted 500 ms later, so it lands after forceCameraUpdate and after
            // the light settings applied next.
            if (it.name == "WB") {
                // white balance is applied with a delay
                applySettingDelayed { applySettingsModifier(it) }
            } else {
                applySettingsModifier(it)
            }
        }

        view().forceCameraUpdate(canUpdateAfter = false)
    }

    private fun applySettingDelayed(f: () -> Unit): Boolean {
        // Posted on the preview container, so the task runs on the UI thread. The result is true
        // when postDelayed queued the task, but callers ignore it.
        return view().requireView().findViewById<FrameLayout>(ViewIds.camera_preview_container).postDelayed({ f() }, 500)
    }

    /**
     * true for isRecording stops the meter and hides both meter views. false starts the meter and
     * picks the layout for the current orientation. Example: onCameraModeChange with isPhotoMode
     * false passes true, so the meter stops 500 ms later. A 0 ms delay still posts, so the action
     * runs on a later loop pass.
     */
    private fun toggleAudioMeterDelayed(isRecording: Boolean, shouldAnimate: Boolean) {
        val delay: Long = if (shouldAnimate) {
            500L
        } else {
            0L
        }

        if (isRecording) {
            audioMeterHandler.postDelayed({
                stopAudioMeter()
                view().hideStereoAudioMeter()
                view().hideSimpleAudioMeter()
            }, delay)

        } else {
            audioMeterHandler.postDelayed({
                startAudioMeter()
                updateViewOrientation()
            }, delay)
        }
    }

    /**
     * Level updates are caught and logged here, so a failed view update does not propagate back
     * into the audio meter's caller.
     */
    private val audioListener = object : AudioMeter.Listener {
        override fun onLevelChanged(dbValue: Double) {
            try {
                view().updateAudioMeterView(dbValue)
            } catch (ex: Exception) {
                Logger.instance.log(javaClass.simpleName, "Failed to update audio meter", ex)
            }

        }
    }

    /**
     * The screen starts with the waveform and the info selector hidden. updateHistogram then
     * decides the container, and the audio meter starts only if the permissions are already
     * granted.
     */
    override fun onStart() {
        super.onStart()
        showLensSwitcherIndicator(getCameraSettingsUseCase.currentSettings())
        view().showWaveform(false)
        view().showRealTimeInfoSelector(false)
        view().hideSystemUI()
        updateHistogram(false)
        startAudioMeter()
    }

    /**
     * Rotation tracking runs only between onResume and onPause.
     */
    override fun onResume() {
        super.onResume()
        deviceRotationManager.start()
    }

    /**
     * Portrait angles use the simple meter and landscape angles use the stereo meter. Any other
     * value leaves both views as they are.
     */
    private fun updateViewOrientation() {
        when (cameraOrientation) {
            0, 180 -> {
                view().showSimpleAudioMeter()
                view().hideStereoAudioMeter()
            }
            90, 270 -> {
                view().hideSimpleAudioMeter()
                view().showStereoAudioMeter()
            }
        }
    }

    private fun startAudioMeter() {
        // Without all four permissions, the method returns silently. The meter can be started
        // again from onStart or toggleAudioMeterDelayed once they are granted.
        if (!DeviceUtils.hasPermission(view().activity!!, REQUIRED_PERMISSIONS)) {
            // we need audio permission
            return
        }
        try {
            audioMeter.start(audioListener)
        } catch (ex: Exception) {
            Logger.instance.log(javaClass.simpleName, "Failed to start audiometer", ex)
            // Start failures are both logged and reported to Crashlytics. Stop failures below are
            // only logged.
            Crashlytics.logException(ex)
        }

    }

    /**
     * Called from onStop, doOnDestroy and the delayed toggle, so a stop failure is logged rather
     * than thrown.
     */
    private fun stopAudioMeter() {
        try {
            audioMeter.stop()
        } catch (ex: Exception) {
            Logger.instance.log(javaClass.simpleName, "Failed to stop audiometer", ex)
        }

    }

    private fun userWantsWaveform(): Boolean {
        // Reads showWaveformHistogram() on the repository itself, unlike
        // shouldShowHistogramsContainer, which reads it from preferences().
        return userPreferencesRepository.showWaveformHistogram()
    }


    /**
     * The orientation is stored before any view work, so a later toggleAudioMeterDelayed picks the
     * right layout. The rotation argument receives the event's previousOrientation. In photo mode
     * the meter layout is left unchanged.
     */
    private fun onOrientationChanged(orientation: Int, rotation: Int) {
        cameraOrientation = orientation
        view().changeAudioMeterOrientation(orientation, rotation)

        if (!getCameraSettingsUseCase.currentSettings().isPhotoMode) {
            updateViewOrientation()
        }
    }

    /**
     * Both the camera and the audio meter stop here. onStart restarts the audio meter.
     */
    override fun onStop() {
        view().stopCamera()
        stopAudioMeter()
        super.onStop()
    }

    /**
     * Shows the lens switcher when the device reports several lenses or the knowledge base says it
     * should, and always hides it while recording. With no device, the !! throws, the catch logs
     * it, and the indicator keeps its current state.
     */
    private fun showLensSwitcherIndicator(cameraSettings: CameraSettings) {
        try {
            var shouldShow = false
            if (cameraSettings.device?.isMultiLens()!!) {
                shouldShow = true
            } else {
                shouldShow = isCameraPhysicallyMultiLens()
            }

            shouldShow = shouldShow && !cameraSettings.isRecording
            view().showLensSwitcherIndicator(shouldShow)
        } catch (ex: Exception) {
            Logger.instance.log(javaClass.simpleName, "Failed to update lensIndicator visibility: ", ex)
        }

    }


    /**
     * Request 100 is always consumed, granted or not. A denial shows the explanation message. A
     * grant launches the camera from here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        when (requestCode) {
            100 -> {
                if (!grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    // remain here while permissions not granted
                    val suppMessage = view().getString(R.string.permissions_permissionExplanationText)
                    toast(suppMessage)

                    return true
                }
                // granted: start the camera now, no later PREVIEW_READY will come
                launchCameraWithPermissions()
                return true
            }
        }

        // Any other request code is left to the base presenter.
        return super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Central dispatcher for camera events. It also receives direct calls from
     * applyNonLightRelatedSettings. Event types without a branch are ignored.
     */
    private val actionCameraConsumer: Consumer<CameraSettingsEvent> = Consumer {
        when (it.type) {
            CameraSettingsEventType.CAMERA_CLOSE -> onCameraClose()
            CameraSettingsEventType.PREVIEW_READY -> launchCameraWithPermissions()
            // REOPEN must carry settings, or the !! throws.
            CameraSettingsEventType.REOPEN -> onCameraReopened(it.cameraSettings!!)
            CameraSettingsEventType.RESET_ALL -> resetAll()
            CameraSettingsEventType.ADVANCED_SETTING_CHANGE -> {
                // Only the keys WB, F, EV, ISO and S have handlers. Any other name does nothing.
                when (it.advancedKeyName) {
                    "WB" -> {
                        Logger.instance.log(javaClass.simpleName, "AWB change action triggered")
                        if (it.cameraSettings?.isSettingAuto("WB") == true) {
                            view().setAutoWhiteBalance()
                        } else {
                            // A manual white balance must have a value, or the !! throws.
                            val newWhiteBalanceValue = it.cameraSettings?.settingValue("WB")!!
                            view().setWhiteBalanceTemperature(newWhiteBalanceValue)
                        }
                    }
                    "F" -> {
                        Logger.instance.log(javaClass.simpleName, "Focus change action triggered")
                        if (it.cameraSettings?.isSettingAuto("F") == true) {
                            view().setAutoFocus()
                        } else {
                            // A missing focus value, or one that converts to NaN, leaves the focus
                            // distance unchanged.
                            val newFocusValue = it.cameraSettings?.settingValue("F")
                            if (newFocusValue != null) {
                                val valueFloat = newFocusValue.toFloat()
                                if (valueFloat.isNaN().not()) {
                                    view().setFocusDistance(valueFloat)
                                }

                            }
                        }
                    }
                    "EV" -> {
                        Logger.instance.log(javaClass.simpleName, "EV change action triggered")

                        if (it.cameraSettings?.isSettingAuto("EV") == true) {
                            view().setAutoExposureValue()
                        } else {
                            // With null settings, a manual EV change is skipped. With settings but
                            // no EV value, the !! throws.
                            it.cameraSettings?.let { cameraSettings ->
                                val newExposureValue = cameraSettings.settingValue("EV")!!
                                view().setExposureValue(newExposureValue, cameraSettings.minExposureValue()!!.toInt(), cameraSettings.maxExposureValue()!!.toInt())
                            }
                        }
                    }
                    "ISO", "S" -> {
                        Logger.instance.log(javaClass.simpleName, "ISO/SS change action triggered")
                        // ISO and S share this branch, and only ISO's auto state is checked. An S
                        // change while ISO is auto therefore sets both to auto. In manual mode,
                        // both values must be present.
                        if (it.cameraSettings?.isSettingAuto("ISO") == true) {
                            // Change from Manual -> Auto
                            setAutoLightBalance()
                        } else {
                            // Auto -> Manual & use current settings
                            view().setLightExposure(it.cameraSettings?.settingValue("ISO")!!, it.cameraSettings!!.settingValue("S")!!)
                        }
                    }
                }
            }
            CameraSettingsEventType.SETTING_CHANGE_FLASH -> view().flashChangeRequested(it.cameraSettings)
            CameraSettingsEventType.SETTING_AFFECTED_EXPOSURE -> view().flashChangeRequested(it.cameraSettings)
            CameraSettingsEventType.SHOOT -> {
                // A shot goes straight to the device camera manager. photoTakenConsumer receives
                // the result.
                deviceCameraManager.takePicture()
            }
            CameraSettingsEventType.SWITCH_CAMERA_MODE -> onCameraModeChange()
            CameraSettingsEventType.SETTING_CHANGE_GRID -> updateGridOverlaySizeByMode(it.cameraSettings!!)
            // A lens change reuses the mode-switch consumer, so the reopened lens gets the same
            // photo/video layout rules.
            CameraSettingsEventType.SETTING_CHANGE_LENS -> switchCameraModeConsumer.accept(it.cameraSettings!!)
            CameraSettingsEventType.SETTING_CHANGE_INVERT -> invertCamera()
            CameraSettingsEventType.CONFIGURE_LENS -> onConfigureExternalLensPressed()
            CameraSettingsEventType.VIDEO_RECORDING_ENDING -> onVideoRecordingEnding(it.cameraSettings!!)
            CameraSettingsEventType.VIDEO_RECORDING_STARTED -> onVideoRecordingStarted(it.cameraSettings!!)
            // The meter reads from the recording source while audio is recorded and from the
            // preview source otherwise.
            CameraSettingsEventType.AUDIO_RECORDING_STARTING -> audioMeter.setSource(AudioMeter.Source.RECORDING)
            CameraSettingsEventType.AUDIO_RECORDING_STOPPING -> audioMeter.setSource(AudioMeter.Source.PREVIEW)
            else -> {
            }
        }
    }

    private fun onVideoRecordingEnding(cameraSettings: CameraSettings) {
        showLensSwitcherIndicator(cameraSettings)
    }

    private fun onVideoRecordingStarted(cameraSettings: CameraSettings) {
        // Recording start turns the waveform off and calls updateHistogram(true), so the info is
        // shown and the histogram is hidden. The lens indicator hides when these settings say
        // recording is on.
        hideWaveform()
        updateHistogram(true)

        showLensSwitcherIndicator(cameraSettings)
    }

    /**
     * Update whenever a new camera is ready
     */
    private fun onCameraReopened(cameraSettings: CameraSettings) {
        // The settings are applied before the histogram is restored, so the reopened camera has
        // its controls set before the histogram events reach it.
        applyCameraSettings(cameraSettings)
        updateHistogram(false)
        showHistogram()
    }

    /**
     * If the waveform is selected and allowed, WAVEFORM_ON is sent 100 ms later. If it is selected
     * but not allowed, the view switches to the RGB histogram. Otherwise the histogram event
     * matching the current selection is sent again.
     */
    private fun showHistogram() {
        if (view().isShowingWaveformHistogram()) {
            if (shouldShowWaveform()) {
                view().requireView().findViewById<HiddenGLSurfaceView>(ViewIds.waveformView).postDelayed({
                    // couple checks before we update
                    if (shouldShowWaveform() && view().isShowingWaveformHistogram()) {
                        showWaveform()
                    }
                }, 100)
            } else {
                showAndSwitchHistogram()
            }
        } else if (shouldShowHistograms() && (view().isShowingLuminocityHistogram() || view().isShowingRgbHistogram())) {
            // The reopened camera's viewfinder is fed the selected histogram again
            actionCameraUseCase.execute(CameraSettingsEvent(if (view().isShowingRgbHistogram())
                CameraSettingsEventType.SWITCH_HISTOGRAM else CameraSettingsEventType.RESET_HISTOGRAM))
        }
    }

    private fun onCameraClose() {
        view().showRealTimeInfoContainer(false)
    }

    private fun onCameraModeChange() {
        // Video mode gives true here, which toggleAudioMeterDelayed treats as its stop case. The
        // meter therefore stops and hides 500 ms after a switch to video.
        val shouldAnimate = !getCameraSettingsUseCase.currentSettings().isPhotoMode
        toggleAudioMeterDelayed(shouldAnimate, true)
    }

    /**
     * Photo mode without anamorphic uses the camera layout and starts the hide-UI timer.
     * Anamorphic photo and any video mode use the video layout.
     */
    private val switchCameraModeConsumer: Consumer<CameraSettings> = Consumer {
        if (it.isPhotoMode) {
            if (it.isAnamorphic) {
                view().videoMode()
            } else {
                view().cameraMode()
                view().startHideUITimer()
            }
        } else {
            view().videoMode()
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Either volume key fires the shutter button as if it were pressed. Returning true marks the
     * key as handled. All other keys go to the base presenter.
     */
    override fun onKeyDown(keyCode: Int): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Logger.instance.log(javaClass.simpleName, "volume up/down detected, triggering picture shoot..")
            view().requireView().findViewById<ShutterButtonView>(ViewIds.shutterButton).forceShoot()
            return true
        }

        return super.onKeyDown(keyCode)
    }

    /**
     * The disposables are handed to the base presenter's list. The lens-indicator consumer listens
     * to the settings use case, and its first emission also sets up the initial mode.
     */
    override fun registerUseCases(disposableList: MutableList<Disposable?>) {
        disposableList.add(actionCameraUseCase.register(actionCameraConsumer))
        disposableList.add(getCameraSettingsUseCase.register(lensIndicatorVisibilityConsumer))
        disposableList.add(photoTakenUseCase.register(photoTakenConsumer))
        disposableList.add(switchCameraModeUseCase.register(switchCameraModeConsumer))
        disposableList.add(orientationChangeUseCase.register(orientationChangeConsumer))
    }

    override fun onViewCreated() {
        // hide overlay
        setGridLevelOverlayViewVisibility(View.INVISIBLE)

        // The lens buttons get their tags here with no listener attached.
        // setExternalLensSelectorVisible then highlights the current lens without reopening the
        // camera.
        setupExternalLensSelector(shouldShow = false)

        setupCorePermissionsOverlay()
        setExternalLensSelectorVisible(false)
        view().enableScreenBlockers(false)

        // All overlay helpers work only after this assignment, because they go through the cached
        // reference.
        gridLevelOverlay = view().requireView().findViewById<GridLevelOverlayView>(ViewIds.gridLevelOverlayView)
    }

    override fun doOnDestroy() {
        gridLevelOverlay = null
        // Pending audio-meter posts are removed after stopping, so a queued start or hide does not
        // run against a destroyed view.
        stopAudioMeter()
        audioMeterHandler.removeCallbacksAndMessages(null)
        super.doOnDestroy()
    }

    /**
     * Highlights the lens from the current settings with no camera reopen, then shows or hides the
     * selected-lens container. Tapping that container closes the picker. Finally, the lens buttons
     * gain or lose their listener to match.
     */
    fun setExternalLensSelectorVisible(shouldShow: Boolean) {
        updateExternalLensSelection(getCameraSettingsUseCase.currentSettings().externalLens(), false)

        if (shouldShow) {
            view().requireView().findViewById<ConstraintLayout>(ViewIds.selectedExternalLens)
                .setOnClickListener {
                    view().showConfigureExternalLensView(false)
                }
            view().requireView().findViewById<ViewGroup>(ViewIds.selectedExternalLens).visibility = View.VISIBLE
        } else {
            view().requireView().findViewById<ConstraintLayout>(ViewIds.selectedExternalLens).setOnClickListener(null)
            view().requireView().findViewById<ViewGroup>(ViewIds.selectedExternalLens).visibility = View.INVISIBLE
        }

        setupExternalLensSelector(shouldShow)
    }

    /**
     * The raw format and the lens are corrected first. The view's inversion is then posted 250 ms
     * later on the preview view. If that view is null, no inversion is posted.
     */
    private fun invertCamera() {
        updateRawModeOnFrontFacingCamera()
        updateNoLensOnFrontFacingCamera(false)

        view().cameraPreviewFragment.previewView?.postDelayed({ view().invertCamera() }, 250)
    }

    /**
     * Always closes the picker. Off the back camera, NO_LENS is selected. shouldUpdateCamera
     * decides whether the camera reopens: invertCamera passes false and resetAll passes true.
     */
    private fun updateNoLensOnFrontFacingCamera(shouldUpdateCamera: Boolean) {
        view().showConfigureExternalLensView(false)

        // no external lens unless the back camera is used
        if (!getCameraSettingsUseCase.currentSettings().isUsingBackCamera) {
            updateExternalLensSelection(CameraSettings.ExternalLens.NO_LENS, shouldUpdateCamera)
        }
    }

    private fun isCameraPhysicallyMultiLens(): Boolean {
        val brand = DeviceUtils.brand()
        val model = DeviceUtils.model()
        // The result depends on the brand, the model and whether the front camera is in use, so it
        // can differ between front and back.
        return deviceKnowledgeBaseRepository.getKnowledgeBase().shouldDeviceSupportDualLens(brand, model, getCameraSettingsUseCase.currentSettings().isUsingFrontCamera)
    }


    private fun setGridLevelOverlayViewVisibility(newVisibility: Int) {
        gridLevelOverlay?.visibility = newVisibility
    }

    /**
     * Returns white balance, focus, ISO, shutter speed and exposure to auto, and zoom to 0. Off
     * the back camera it also forces NO_LENS and reopens. Called for RESET_ALL and before settings
     * are applied in photo mode.
     */
    private fun resetAll() {
        view().setAutoWhiteBalance()
        view().setAutoFocus()

        setAutoLightBalance()
        view().setZoomLevel(0f)

        updateNoLensOnFrontFacingCamera(true)
    }

    /**
     * Rotation is applied only while the overlay is visible. Any exception is logged, so the
     * orientation stream keeps running.
     */
    private fun updateOverlayRotation(deviceRotationAngleDegrees: Double) {
        try {
            if (gridLevelOverlay != null && gridLevelOverlay!!.visibility == View.VISIBLE) {
                gridLevelOverlay?.setDeviceRotation(deviceRotationAngleDegrees)
            }
        } catch (ex: Exception) {
            Logger.instance.log(javaClass.simpleName, "Failed: ", ex)
        }

    }

    private fun updateMacroLevelOverlay(pitch: Float, roll: Float) {
        try {
            if (gridLevelOverlay != null && gridLevelOverlay!!.visibility == View.VISIBLE) {
                // Macro level passes the tilt to the inverted variant, while sky level below uses
                // the plain one.
                gridLevelOverlay?.updateDeviceTiltInverted(pitch, roll)
            }
        } catch (ex: Exception) {
            Logger.instance.log(javaClass.simpleName, "Failed: ", ex)
        }

    }

    private fun updateSkyLevelOverlay(pitch: Float, roll: Float) {
        try {
            if (gridLevelOverlay != null && gridLevelOverlay!!.visibility == View.VISIBLE) {
                gridLevelOverlay?.updateDeviceTilt(pitch, roll)
            }
        } catch (ex: Exception) {
            Logger.instance.log(javaClass.simpleName, "Failed: ", ex)
        }

    }

    /**
     * Runs on every settings emission to refresh the lens indicator. The mode setup below runs
     * once: photo without anamorphic starts the hide-UI timer, and anything else switches to the
     * video layout.
     */
    private val lensIndicatorVisibilityConsumer: Consumer<CameraSettings> = Consumer {
        showLensSwitcherIndicator(it)
        // first settings received: set up the UI for the initial camera mode
        if (cameraMode == null) {
            cameraMode = it.isPhotoMode
            toggleAudioMeterDelayed(it.isPhotoMode, false)
            if (cameraMode!! && !it.isAnamorphic) {
                view().startHideUITimer()
            } else {
                view().videoMode()
            }
        }
    }

    private val photoTakenConsumer: Consumer<Photo> = Consumer {
        // A photo without a path triggers a camera restart, posted on the preview container so it
        // runs on the UI thread after the current callback.
        if (!it.hasPath()) {
            view().requireView().findViewById<FrameLayout>(ViewIds.camera_preview_container).post { restartCamera() }
        }
    }

    private val orientationChangeConsumer: Consumer<OrientationChangeUseCase.OrientationEvent> = Consumer {
        // Each orientation event kind goes to its own overlay or meter handler. Event kinds not
        // listed here are ignored.
        when (it) {
            is OrientationChangeUseCase.HorizonLevelChangedOrientationEvent -> updateOverlayRotation(it.rotation)
            is OrientationChangeUseCase.MacroLevelOrientationEvent -> updateMacroLevelOverlay(it.pitch, it.roll)
            is OrientationChangeUseCase.SkyLevelOrientationEvent -> updateSkyLevelOverlay(it.pitch, it.roll)
            is OrientationChangeUseCase.DeviceOrientationEvent -> onOrientationChanged(it.orientation, it.previousOrientation)
        }
    }

}
