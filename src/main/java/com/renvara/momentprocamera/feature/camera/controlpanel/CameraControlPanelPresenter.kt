/*
 * Presenter for the camera control panel footer: it subscribes to camera-setting, capture,
 * orientation and device-knowledge streams in registerUseCases and turns each event into view
 * calls. Those calls cover photo and video mode switches, gallery thumbnails, the lens switcher
 * and exposure slider labels. Shared state is the photoMode flag, seeded from a saved Bundle or
 * the first settings emission, and a Timer that ticks recording time between
 * VIDEO_RECORDING_STARTED and VIDEO_RECORDING_ENDING or onPause. User slider actions flow the
 * other way: they mutate the CameraSettings held by getCameraSettingsUseCase, then post
 * ADVANCED_SETTING_CHANGE or SETTING_AFFECTED_EXPOSURE events through actionCameraUseCase. EV is
 * paired against ISO and shutter speed "S", so changing one between manual and auto can flip or
 * snap its partners.
 */
package com.renvara.momentprocamera.feature.camera.controlpanel

import android.os.Bundle
import android.widget.FrameLayout
import com.crashlytics.android.Crashlytics
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.android.Logger
import com.renvara.base.utils.data.TimeUtils
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.analytics.AnalyticsTracker as AnalyticsTrackerContract
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase
import com.renvara.momentprocamera.business.usecases.CaptureTakenUseCase
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase
import com.renvara.momentprocamera.business.usecases.NextDualLensModeUseCase
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase
import com.renvara.momentprocamera.business.usecases.PhotoTakenUseCase
import com.renvara.momentprocamera.business.usecases.SettingChangedByHardware
import com.renvara.momentprocamera.business.usecases.VideoTakenUseCase
import com.renvara.momentprocamera.business.usecases.config.UpdateDeviceKnowledgeBaseUseCase
import com.renvara.momentprocamera.data.domain.AdvancedCameraSetting
import com.renvara.momentprocamera.data.domain.CameraSettingMode
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.data.domain.CameraSettingsEvent
import com.renvara.momentprocamera.data.domain.CameraSettingsEventType
import com.renvara.momentprocamera.data.domain.Device
import com.renvara.momentprocamera.data.domain.SupportedFeatures
import com.renvara.momentprocamera.data.domain.media.Photo
import com.renvara.momentprocamera.data.domain.media.Video
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import com.renvara.momentprocamera.feature.MomentBasePresenter
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.VideoFile
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import java.text.DecimalFormatSymbols
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt

/**
 * Also implements Consumer<Photo> itself; registerUseCases subscribes this instance to
 * photoTakenUseCase, so accept receives every photo broadcast.
 */
class CameraControlPanelPresenter(
    private val getCameraSettingsUseCase: GetCameraSettingsUseCase,
    private val actionCameraUseCase: ActionCameraUseCase,
    private val nextDualLensModeUseCase: NextDualLensModeUseCase,
    private val captureTakenUseCase: CaptureTakenUseCase,
    private val videoTakenUseCase: VideoTakenUseCase,
    private val deviceCameraManager: DeviceCameraManager,
    private val orientationChangeUseCase: OrientationChangeUseCase,
    private val photoTakenUseCase: PhotoTakenUseCase,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val updateDeviceKnowledgeBaseUseCase: UpdateDeviceKnowledgeBaseUseCase,
    private val analyticsTracker: AnalyticsTrackerContract
) : MomentBasePresenter<CameraControlPanelView>(), Consumer<Photo> {

    companion object {
        /**
         * Bundle key under which saveState and loadState carry photoMode across recreation.
         */
        private const val LAST_CAMERA_MODE = "last_camera_mode"
    }

    /**
     * Null until a mode is known; true means photo and false means video. Either loadState or the
     * first settings emission fills it.
     */
    private var photoMode: Boolean? = null
    /**
     * Non-null only between startVideoInfoUpdater and stopVideoInfoUpdater; the task is kept
     * alongside it and cleared together with it.
     */
    private var videoRecordingUpdateInfoTimer: Timer? = null
    private var videoRecordingUpdateInfoTask: TimerTask? = null

    /**
     * Thumbnails for anamorphic videos that are already desqueezed are posted 250 ms later on the
     * footer panel's queue, which needs the view to be a CameraControlPanelFragment with its view
     * created; other videos update at once.
     */
    private val videoTakenConsumer: Consumer<Video> = Consumer { video ->
        if (video.hasPath()) {
            if (isAnamorphicVideoDesqueezed(video.getFileAbsolutePath())) {
                val delay: Long = 250
                (view as CameraControlPanelFragment).requireView().findViewById<FrameLayout>(R.id.footerPanel).postDelayed({
                    // Passes true as the second argument, where photo thumbnails pass false, and
                    // always passes false as the third.
                    view.updateGalleryThumbnail(video.getFileAbsolutePath(), true, false)
                }, delay)
            } else {
                view.updateGalleryThumbnail(video.getFileAbsolutePath(), true, false)
            }
        } else {
            // A video without a path gets no thumbnail; the gallery entry is disabled and the
            // error logged instead.
            this.view.enableGallery(false)
            Logger.error(this.javaClass.simpleName, "Unexpected capture error: last photo was not saved")
        }
    }

    /**
     * Only DeviceOrientationEvent is forwarded to the view; any other OrientationEvent subtype is
     * ignored.
     */
    private val orientationChangeConsumer = Consumer<OrientationChangeUseCase.OrientationEvent> { event ->
        if (event is OrientationChangeUseCase.DeviceOrientationEvent) {
            Logger.info(this.javaClass.simpleName, "Changing footer views orientation ${event.previousOrientation} -> ${event.orientation}")
            view.onDeviceOrientationChange(event.orientation, event.previousOrientation)
        }
    }

    /**
     * A refreshed knowledge base can change isDualLensSupported, so the lens switcher visibility
     * is recomputed.
     */
    private val updateDBConsumer = Consumer<SupportedFeatures> { newSupportedFeatures ->
        Logger.info(this@CameraControlPanelPresenter.javaClass.simpleName, "Supported features updated: $newSupportedFeatures")
        updateDualLensSwitcherVisibility()
    }

    /**
     * The filter keeps settings whose mode is AUTO and copies the hardware-reported value into
     * each, then refreshes its label and slider. A null event.cameraSettings throws here through
     * the !! operator.
     */
    private val captureTakenConsumer = Consumer<SettingChangedByHardware> { event ->
        val manualChanges = getAdvancedCameraOptions().filter { it.mode == CameraSettingMode.AUTO }
        for (hardwareSetting in manualChanges) {
            hardwareSetting.value = event.cameraSettings?.settingValue(hardwareSetting.name)!!
            updateValueOptionLabelOn(hardwareSetting)
            updateSelectedSettingSlider(hardwareSetting)
        }
    }

    /**
     * Routes camera events to the panel; event types not listed fall into the empty else and are
     * ignored. The DELAY, LENS and INVERT branches require event.cameraSettings to be non-null.
     */
    private val actionCameraConsumer = Consumer<CameraSettingsEvent> { event ->
        when (event.type) {
            CameraSettingsEventType.CAMERA_ROLL_LOADED -> view.forcePreviewGallery()
            // HDR+ enhanced shooting disables the whole panel at start and enables it again at
            // end.
            CameraSettingsEventType.HDR_PLUS_ENHANCED_SHOOTING_START -> setControlsBlocked(true)
            CameraSettingsEventType.HDR_PLUS_ENHANCED_SHOOTING_END -> setControlsBlocked(false)
            CameraSettingsEventType.SETTING_CHANGE_DELAY -> handleDelayChange(event.cameraSettings!!)
            CameraSettingsEventType.SETTING_CHANGE_FPS -> applyFpsChange()
            CameraSettingsEventType.SETTING_CHANGE_VIDEO_RESOLUTION -> updateVideoResolutionLabel()
            CameraSettingsEventType.SETTING_CHANGE_INVERT -> handleSettingsEvent(event)
            CameraSettingsEventType.SETTING_CHANGE_LENS -> updateFooterForMode(event.cameraSettings!!)
            CameraSettingsEventType.DISABLE_CONTROL_PANEL -> view.enableControlPanel(false)
            CameraSettingsEventType.REOPEN -> refreshManualControls()
            CameraSettingsEventType.CAMERA_IS_READY -> processHdrPlus()
            CameraSettingsEventType.VIDEO_RECORDING_STARTED -> startVideoRecordingUi()
            CameraSettingsEventType.RESET_ALL -> view.onResetAll()
            CameraSettingsEventType.VIDEO_RECORDING_ENDING -> finishVideoRecording()
            // Requires advancedKeyName to be non-null; the view receives null if settings are
            // absent or no option matches that name.
            CameraSettingsEventType.ADVANCED_SETTING_CHANGE -> view.onAdvancedSettingChange(event.cameraSettings?.findAdvancedOption(event.advancedKeyName!!))
            else -> {
            }
        }
    }

    /**
     * Only real transitions reach the view. For example, if loadState restored true and a settings
     * emission reports isVideoMode, videoMode() is called and photoMode becomes false. Settings
     * that report neither mode flag leave the view untouched.
     */
    private val getCameraSettingsConsumer = Consumer<CameraSettings> { cameraSettings ->
        if (photoMode == null) {
            // initial values, handle current camera mode
            photoMode = cameraSettings.isPhotoMode
            if (photoMode!!) {
                view.photoMode(cameraSettings.isAnamorphic)
            } else {
                view.videoMode()
            }
        } else {
            // check if there are changes in camera mode
            if (cameraSettings.isPhotoMode && !photoMode!!) {
                // we were on video mode and switched to photo mode
                view.photoMode(cameraSettings.isAnamorphic)
                photoMode = true

            } else if (cameraSettings.isVideoMode && photoMode!!) {
                // we were on photo mode and switched to video mode
                view.videoMode()
                photoMode = false
            }
        }
    }

    /**
     * Runs after whenLensIsInUse disabled the panel; in both branches the panel is enabled again
     * at the end.
     */
    private val dualModeChangedConsumer = Consumer<Device> { device ->
        if (device.isMultiLens()) {
            view.updateLensSwitcherText(device.lensMode())
        } else {
            // A single-lens device asks for the unsupported-feature notification instead of
            // updating the switcher text.
            showDeviceShouldSupportFunctionalityDialog()
        }
        view.enableControlPanel(true)
    }

    /**
     * Re-applies the footer layout from the current settings on each resume, without touching
     * photoMode.
     */
    override fun onResume() {
        super.onResume()
        val currentSettings = getCameraSettingsUseCase.cameraSettings
        updateFooterForMode(currentSettings)
    }

    /**
     * Stops the elapsed-time timer before the base pause so no tick reaches a paused view.
     */
    override fun onPause() {
        stopVideoInfoUpdater()
        super.onPause()
    }

    /**
     * Nothing is written while the mode is still unknown, which lets loadState distinguish a
     * restored mode from none.
     */
    override fun saveState(outState: Bundle) {
        photoMode?.let { isPhotoMode ->
            outState.putBoolean(LAST_CAMERA_MODE, isPhotoMode)
        }
    }

    /**
     * A restored value makes the first settings emission be treated as a possible mode change
     * rather than as initial values.
     */
    override fun loadState(savedInstanceState: Bundle) {
        if (savedInstanceState.containsKey(LAST_CAMERA_MODE)) {
            photoMode = savedInstanceState.getBoolean(LAST_CAMERA_MODE)
        }
    }

    /**
     * Each subscription's Disposable is collected into the supplied list rather than kept as a
     * field here.
     */
    override fun registerUseCases(disposableList: MutableList<Disposable?>) {
        disposableList.add(captureTakenUseCase.register(captureTakenConsumer))
        disposableList.add(actionCameraUseCase.register(actionCameraConsumer))
        disposableList.add(nextDualLensModeUseCase.register(dualModeChangedConsumer))
        disposableList.add(getCameraSettingsUseCase.register(getCameraSettingsConsumer))
        disposableList.add(photoTakenUseCase.register(this@CameraControlPanelPresenter))
        disposableList.add(videoTakenUseCase.register(videoTakenConsumer))
        disposableList.add(orientationChangeUseCase.register(orientationChangeConsumer))
        disposableList.add(updateDeviceKnowledgeBaseUseCase.register(updateDBConsumer))
    }

    /**
     * Raw photos on devices that DeviceUtils does not rate as high end get no thumbnail; the
     * gallery entry is disabled instead.
     */
    override fun accept(photo: Photo) {
        Logger.info(javaClass.simpleName, "Photo broadcast: $photo")
        if (photo.hasPath()) {
            if (photo.isRaw() && !DeviceUtils.isHighEndDevice()) {
                view.enableGallery(false)
            } else {
                view.updateGalleryThumbnail(photo.fileAbsolutePath, false, photo.isRaw())
            }
        } else {
            Logger.error(javaClass.simpleName, "Unexpected capture error: last photo was not saved")
            view.enableGallery(false)
        }
    }

    /**
     * Returns the delay in milliseconds, as logDelayChange divides it by 1000; for example, 10000
     * becomes "10s" in the analytics label.
     */
    fun currentDelay() = getCameraSettingsUseCase.cameraSettings.delay()

    private fun handleDelayChange(cameraSettings: CameraSettings) {
        logDelayChange(cameraSettings)
    }

    private fun logDelayChange(settings: CameraSettings) {
        val delay =
            if (settings.isDelayOn) "${settings.delay() / 1000}s"
            else "Off"
        logAnalytics(analyticsTracker) { it.trackEvent("Settings", delay, "Timed Shot") }
    }

    /**
     * Returns the list held by the current settings, so captureTakenConsumer's changes to its
     * entries land in the shared settings.
     */
    fun getAdvancedCameraOptions(): List<AdvancedCameraSetting> = getCameraSettingsUseCase.cameraSettings.manualControls

    // -------
    // Sliders
    // -------

    fun onChangedToAuto(it: AdvancedCameraSetting) {
        syncPairedExposureSettings(it)
    }

    /**
     * For EV, both ISO and S are put on auto. For ISO or S, EV is put on auto and the other one is
     * then fixed manually at its nearest discrete value by ensureISOAndShutterSpeedAreBothManual.
     */
    fun onChangedToManual(advancedCameraSetting: AdvancedCameraSetting) {
        val setting = advancedCameraSetting.takeIf {
            it.name == "EV" || it.name == "ISO" || it.name == "S"
        }

        setting?.let {
            getPairedExposureSettings(it)?.let { previousSetting ->
                setupAsAuto(previousSetting.first)
                // If we have different settings on first and second member of pair we need to show changes
                if (previousSetting.first != previousSetting.second) {
                    setupAsAuto(previousSetting.second)
                }
            }
        }
        ensureISOAndShutterSpeedAreBothManual(advancedCameraSetting)
    }

    /**
     * Logs a non-fatal error to Crashlytics, resets the stored location folder and asks the view
     * to load the preview again.
     */
    fun onLoadingGalleryPreviewFailed() {
        Crashlytics.logException(IllegalStateException("Cannot find location folder to preview gallery, resetting to default folder"))
        userPreferencesRepository.resetLocationFolder()
        view.forcePreviewGallery()
    }

    //region App Logic
    fun onShutterPressed() {
        val settings = getCameraSettingsUseCase.cameraSettings
        if (settings.isPhotoMode && !settings.isHDREnhancedMode) {
            view.launchPhotoTakenAnimation()
        }
    }

    /**
     * Records the shutter analytics event first, then sends a SHOOT event carrying the current
     * settings.
     */
    fun takePicture() {
        logAnalyticsPhotoTaken()
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.SHOOT, getCameraSettingsUseCase.cameraSettings))
    }

    /**
     * The panel stays disabled until a later event enables it again, such as CAMERA_IS_READY
     * through processHdrPlus.
     */
    fun onCameraModeSwitch() {
        view.enableControlPanel(false)
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.SWITCH_CAMERA_MODE))
    }

    /**
     * Returns false while photoMode is still null.
     */
    fun isVideoMode() = photoMode?.not() == true

    /**
     * Mutates the external lens setting before sending the event, so the event carries the
     * already-updated settings.
     */
    fun onInvertCamera() {
        getCameraSettingsUseCase.cameraSettings.updateExternalLensSetting()
        view.enableControlPanel(false)
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.SETTING_CHANGE_INVERT, getCameraSettingsUseCase.cameraSettings))
    }

    /**
     * Disables the panel until dualModeChangedConsumer receives the next Device from
     * nextDualLensModeUseCase.
     */
    fun whenLensIsInUse() {
        view.enableControlPanel(false)
        nextDualLensModeUseCase.execute(null)
    }

    fun isAnamorphicVideo(path: String): Boolean = VideoFile.isAnamorphic(path)

    fun isAnamorphicVideoDesqueezed(path: String): Boolean = VideoFile.isAnamorphicDesqueezed(path)

    /**
     * The panel starts disabled and is enabled only by later events.
     */
    override fun onViewCreated() {
        view.enableControlPanel(false)
    }

    //endregion

    //region Settings

    fun getVideoFps() = getCameraSettingsUseCase.cameraSettings.fpsMode.getFps()

    /**
     * Returns 0 when no video resolution is set.
     */
    fun getVideoResolution() = getCameraSettingsUseCase.cameraSettings.videoResolution?.height ?: 0

    /**
     * The shutter-speed label is refreshed along with the fps. A missing "S" option is turned into
     * an exception so that the same catch block logs it.
     */
    private fun applyFpsChange() {
        try {
            view.updateVideoInfoFps(getCameraSettingsUseCase.cameraSettings.fpsMode.getFps())
            val shutterSpeed = getCameraSettingsUseCase.cameraSettings.findAdvancedOption("S")
            shutterSpeed?.let { updateValueOptionLabelOn(it) } ?: throw NullPointerException()
        } catch (e: Exception) {
            Logger.warn(this.javaClass.simpleName, "Failed to update fps on fps changed", e)
        }
    }

    private fun updateVideoResolutionLabel() {
        try {
            view.updateVideoInfoResolution(getCameraSettingsUseCase.cameraSettings.videoResolution?.height)
        } catch (e: Exception) {
            Logger.warn(this.javaClass.simpleName, "Failed to update video resolution on resolution changed", e)
        }
    }

    private fun startVideoRecordingUi() {
        startVideoInfoUpdater()
        view.onVideoStarted()
    }

    fun isRecordingVideo() = getCameraSettingsUseCase.cameraSettings.isRecording

    private fun finishVideoRecording() {
        view.onVideoEnded()
        stopVideoInfoUpdater()
    }

    /**
     * Any running timer is cancelled first, so at most one ticks. It fires every 1000 ms after a
     * 1000 ms delay on the Timer's own thread, so the view call runs off the main thread. The
     * elapsed time is the current clock minus videoRecordingElapsedTime(); for example, 65000 ms
     * is passed to formatElapsedTime with ":" as the separator.
     */
    private fun startVideoInfoUpdater() {
        if (videoRecordingUpdateInfoTimer != null) {
            stopVideoInfoUpdater()
        }
        videoRecordingUpdateInfoTimer = Timer("videoRecordingUpdateInfoTimer")
        videoRecordingUpdateInfoTask = object : TimerTask() {
            override fun run() {
                try {
                    val elapsedTime = System.currentTimeMillis() - getCameraSettingsUseCase.cameraSettings.videoRecordingElapsedTime()
                    val formattedTime = TimeUtils.formatElapsedTime(elapsedTime, ":", true)
                    view.updateVideoInfoElapsedTime(formattedTime)
                } catch (e: Exception) {
                    Logger.warn(this.javaClass.simpleName, "Failed to update video info", e)
                }
            }
        }
        videoRecordingUpdateInfoTimer!!.scheduleAtFixedRate(videoRecordingUpdateInfoTask, 1000, 1000)
    }

    /**
     * Cancelling drops pending runs and ends the timer thread; when nothing is running, it only
     * clears the already-null fields.
     */
    private fun stopVideoInfoUpdater() {
        videoRecordingUpdateInfoTimer?.cancel()
        videoRecordingUpdateInfoTimer = null
        videoRecordingUpdateInfoTask = null
    }

    /**
     * Redraws the footer for the inverted camera's settings, then notifies the view.
     */
    private fun handleSettingsEvent(event: CameraSettingsEvent) {
        updateFooterForMode(event.cameraSettings!!)
        view.onCameraInverted()
    }

    /**
     * Returns the exposure partners of a setting: ISO and S both map to (EV, EV), and EV maps to
     * (ISO, S). Other names return null. A missing option throws through the !! operator.
     */
    private fun getPairedExposureSettings(settingCaptured: AdvancedCameraSetting)
        : Pair<AdvancedCameraSetting, AdvancedCameraSetting>? {
        return when (settingCaptured.name) {
            "ISO" -> Pair(
                getCameraSettingsUseCase.cameraSettings.findAdvancedOption("EV")!!,
                getCameraSettingsUseCase.cameraSettings.findAdvancedOption("EV")!!
            )

            "S" -> Pair(
                getCameraSettingsUseCase.cameraSettings.findAdvancedOption("EV")!!,
                getCameraSettingsUseCase.cameraSettings.findAdvancedOption("EV")!!
            )

            "EV" -> Pair(
                getCameraSettingsUseCase.cameraSettings.findAdvancedOption("ISO")!!,
                getCameraSettingsUseCase.cameraSettings.findAdvancedOption("S")!!
            )

            else -> null
        }
    }

    /**
     * Does nothing when the setting is already auto. Otherwise the steps run in order: switch the
     * shared settings to auto, post the change, post an exposure event when affectsExposure is
     * set, then relabel.
     */
    fun setupAsAuto(advancedCameraSetting: AdvancedCameraSetting) {
        if (!advancedCameraSetting.isAuto()) {
            autoSetup(advancedCameraSetting)
            postAdvancedSettingChange(advancedCameraSetting)
            if (advancedCameraSetting.affectsExposure) notifyExposureAffected(advancedCameraSetting)
            updateValueOptionLabelOn(advancedCameraSetting)
        }
    }

    /**
     * ISO and WB show whole numbers, so 400.0 becomes "400", and S shows a fraction, so 250.0
     * becomes "1/250". Others show one decimal in the default locale, so 0.67 becomes "0.7", or
     * "0,7" in locales with a decimal comma.
     */
    private fun formatSettingValue(item: AdvancedCameraSetting): String {
        return when (item.name) {
            "ISO", "WB" -> "${item.value.toLong()}"
            "S" -> "1/${item.value.toLong()}"
            else -> String.format("%.1f", item.value)
        }
    }

    /**
     * Examples: EV 1.0 gives "EV +1.0", EV -0.3 gives "EV -0.3", and EV 0.0 gives "EV 0.0" with no
     * sign. WB in auto mode gives "AWB".
     */
    fun updateValueOptionLabelOn(advancedCameraSetting: AdvancedCameraSetting) {
        val text = when (advancedCameraSetting.name) {
            "EV" -> "${advancedCameraSetting.name} ${if (advancedCameraSetting.value > 0) "+" else ""}${formatSettingValue(advancedCameraSetting)}"
            "S", "ISO" -> "${advancedCameraSetting.name} ${formatSettingValue(advancedCameraSetting)}"
            "WB" -> {
                if (advancedCameraSetting.mode == CameraSettingMode.AUTO) {
                    "A${advancedCameraSetting.name}"
                } else {
                    "${advancedCameraSetting.name} ${formatSettingValue(advancedCameraSetting)}"
                }
            }
            // F sliders have their own label format
            "F" -> {
                // F in auto mode gives "AUTO F". In manual mode, exactly 1.0 shows the locale's
                // infinity symbol, NaN shows "N/A" and other values show two decimals, for example
                // "F: 0.35".
                if (advancedCameraSetting.mode == CameraSettingMode.AUTO) {
                    "AUTO ${advancedCameraSetting.name}"
                } else {
                    val value = when {
                        advancedCameraSetting.value == 1.0f -> DecimalFormatSymbols.getInstance().infinity
                        advancedCameraSetting.value.isNaN() -> "N/A"
                        else -> String.format("%.2f", advancedCameraSetting.value)
                    }
                    "${advancedCameraSetting.name}: $value"
                }
            }
            else -> "${advancedCameraSetting.name} ${formatSettingValue(advancedCameraSetting)}"
        }
        view.updateValueOptionLabelOn(advancedCameraSetting, text)
    }

    /**
     * WB, S and ISO are rounded to whole numbers, so 249.6 is stored as 250.0. The settings update
     * is scheduled rather than applied here, and no exposure event or label refresh is sent.
     */
    fun setNewValueForSelectedSetting(newValue: Float, advancedCameraSetting: AdvancedCameraSetting) {
        var processedNewValue = newValue
        when (advancedCameraSetting.name) {
            "WB", "S", "ISO" -> processedNewValue = processedNewValue.roundToInt().toFloat()
            else -> {
            }
        }
        getCameraSettingsUseCase.cameraSettings.manualSetup(advancedCameraSetting, processedNewValue)
        actionCameraUseCase.scheduleCameraSettingsUpdate(getCameraSettingsUseCase.cameraSettings)
        postAdvancedSettingChange(advancedCameraSetting)
    }

    private fun setControlsBlocked(isBlocked: Boolean) {
        view.enableControlPanel(!isBlocked)
    }

    /**
     * Chooses the footer layout straight from the settings, without reading or updating photoMode.
     */
    private fun updateFooterForMode(cameraSettings: CameraSettings) {
        if (cameraSettings.isPhotoMode) {
            view.photoMode(cameraSettings.isAnamorphic)
        } else {
            view.videoMode()
        }
    }

    private fun syncPairedExposureSettings(setting: AdvancedCameraSetting) {
        if (setting.name == "ISO") setupAsAuto(getShutterSpeedSetting())
        if (setting.name == "S") setupAsAuto(getIsoSetting())
    }

    /**
     * Enables the panel again after 750 ms on devices that DeviceUtils rates as high end, or after
     * 600 ms on others, and only if HDR+ processing has finished by then. The view refreshes
     * immediately. Like the video thumbnail delay, this needs the view to be a
     * CameraControlPanelFragment.
     */
    private fun processHdrPlus() {
        Logger.info(javaClass.simpleName, "Device Camera Manager processing HDR++: ${deviceCameraManager.isProcessingHdrPlus()}")
        (view as CameraControlPanelFragment).requireView().findViewById<FrameLayout>(R.id.footerPanel).postDelayed(
            {
                view.enableControlPanel(!deviceCameraManager.isProcessingHdrPlus())
            },
            if (DeviceUtils.isHighEndDevice()) 750L else 600L
        )
        view.refresh()
    }

    /**
     * A failure to move the slider is logged, so it does not stop the loop in
     * captureTakenConsumer.
     */
    private fun updateSelectedSettingSlider(advancedCameraSetting: AdvancedCameraSetting) {
        try {
            view.updateSelectedSettingSlider(advancedCameraSetting)
        } catch (e: Exception) {
            Logger.warn(this.javaClass.simpleName, "Failed to update slider", e)
        }
    }

    /**
     * Handles REOPEN: redraws the underlining for each manual control, the lens switcher text and
     * the switcher visibility.
     */
    private fun refreshManualControls() {
        val settings = getCameraSettingsUseCase.cameraSettings
        settings.manualControls.forEach { view.refreshUnderlining(it) }
        view.updateLensSwitcherText(settings.lensMode())
        updateDualLensSwitcherVisibility()
    }

    /**
     * Changes the shared settings only; unlike setupAsAuto, it posts no events and refreshes no
     * labels.
     */
    fun autoSetup(advancedCameraSetting: AdvancedCameraSetting) {
        getCameraSettingsUseCase.cameraSettings.autoSetup(advancedCameraSetting)
    }

    fun manualSetup(advancedCameraSetting: AdvancedCameraSetting, newValue: Float) {
        getCameraSettingsUseCase.cameraSettings.manualSetup(advancedCameraSetting, newValue)
    }

    private fun getIsoSetting(): AdvancedCameraSetting {
        return getCameraSettingsUseCase.cameraSettings.findAdvancedOption("ISO")!!
    }

    private fun getShutterSpeedSetting(): AdvancedCameraSetting {
        return getCameraSettingsUseCase.cameraSettings.findAdvancedOption("S")!!
    }

    /**
     * A missing device is treated like a failure: it is logged to Crashlytics and the log, and
     * false is returned.
     */
    private fun isMultiCamera(): Boolean {
        return try {
            getCameraSettingsUseCase.cameraSettings.device?.isMultiLens()
                ?: throw NullPointerException()
        } catch (e: Exception) {
            Crashlytics.logException(e)
            Logger.warn(CameraControlPanelPresenter::class.java.simpleName, "Failed to get isMultiCamera?, returning false", e)
            false
        }
    }

    /**
     * Consults the device knowledge base by brand, model and whether the front camera is in use.
     */
    private fun isDualLensSupported(): Boolean =
        updateDeviceKnowledgeBaseUseCase.getRepository().devicesKnowledgeBase()
            .shouldDeviceSupportDualLens(DeviceUtils.brand(), DeviceUtils.model(),
                getCameraSettingsUseCase.cameraSettings.isUsingFrontCamera)

    /**
     * The switcher is shown when either the device reports multiple lenses or the knowledge base
     * says dual lens should be supported.
     */
    private fun updateDualLensSwitcherVisibility() {
        view.showLensSwitcher(isMultiCamera() || isDualLensSupported())
    }

    /**
     * The view's message text travels in the event's advancedKeyName field.
     */
    private fun showDeviceShouldSupportFunctionalityDialog() {
        this.actionCameraUseCase.execute(
            CameraSettingsEvent(
                CameraSettingsEventType.UNSUPPORTED_FEATURE_NOTIFICATION,
                advancedKeyName = this.view.unsupportedMultiLensMessage()
            )
        )
    }

    private fun notifyExposureAffected(item: AdvancedCameraSetting) {
        this.actionCameraUseCase.execute(
            CameraSettingsEvent(
                CameraSettingsEventType.SETTING_AFFECTED_EXPOSURE,
                getCameraSettingsUseCase.cameraSettings,
                item.name
            )
        )
    }

    private fun postAdvancedSettingChange(item: AdvancedCameraSetting) {
        this.actionCameraUseCase.execute(
            CameraSettingsEvent(
                CameraSettingsEventType.ADVANCED_SETTING_CHANGE,
                getCameraSettingsUseCase.cameraSettings,
                item.name
            )
        )
    }

    fun locationFolder(): File = userPreferencesRepository.preferences().getLocationFolder()

    /**
     * Called after the pair reset in onChangedToManual. A manual ISO pins S to its nearest
     * discrete current value, and a manual S pins ISO the same way. Only a partner that is
     * currently auto is changed.
     */
    fun ensureISOAndShutterSpeedAreBothManual(advancedCameraSetting: AdvancedCameraSetting) {
        if (advancedCameraSetting.name == "ISO") {
            val ss = getShutterSpeedSetting()
            val ssSnapFromZone = ss.closerCurrentDiscreteValue()
            Logger.debug(this@CameraControlPanelPresenter.javaClass.simpleName, "This is the current SS value $ssSnapFromZone")
            applyAutoSetting(ss, ssSnapFromZone.toFloat())
        }

        if (advancedCameraSetting.name == "S") {
            val iso = getIsoSetting()
            val isoSnapFromZone = iso.closerCurrentDiscreteValue()
            Logger.debug(this@CameraControlPanelPresenter.javaClass.simpleName, "This is the current ISO value $isoSnapFromZone")
            applyAutoSetting(iso, isoSnapFromZone.toFloat())
        }
    }

    /**
     * Acts only on a setting currently in auto mode: it sets the setting manually to newValue,
     * then posts the same events and label update as setupAsAuto.
     */
    private fun applyAutoSetting(item: AdvancedCameraSetting, newValue: Float) {
        if (item.isAuto()) {
            manualSetup(item, newValue)
            postAdvancedSettingChange(item)
            if (item.affectsExposure) notifyExposureAffected(item)
            updateValueOptionLabelOn(item)
        }
    }
    //endregion

    private fun logAnalyticsPhotoTaken() {
        // Sent from takePicture before the SHOOT event.
        logAnalytics(analyticsTracker) { it.trackEvent("Shutter Button", "Shutter Button Pressed", "Shutter Button Pressed") }
    }

}
