/*
 * Drives the camera preview's header panel: button icons and enabled states, a short text banner
 * for setting changes, the toolbar fade during recording, and rotation of the header views when
 * the device turns. Subscriptions made in registerUseCases feed four consumers. Button handlers
 * send a CameraSettingsEvent carrying the current settings through actionCameraUseCase. accept
 * handles events of those same types and redraws the matching button from the settings the event
 * carries. The banner state and the Handler live in the companion object, so every instance shares
 * them. initAnimation must run before a rotation, and it builds its helper only once per view
 * lifetime.
 */
package com.renvara.momentprocamera.feature.camera.toolbar

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.base.presentation.AppActivity
import com.renvara.momentprocamera.analytics.AnalyticsTracker as AnalyticsTrackerContract
import com.renvara.momentprocamera.business.helpers.CollectiveViewRotationAnimationHelper
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase
import com.renvara.momentprocamera.business.usecases.NextDualLensModeUseCase
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.data.domain.CameraSettings.ExternalLens
import com.renvara.momentprocamera.data.domain.CameraSettings.FlashMode.ALWAYS_ON
import com.renvara.momentprocamera.data.domain.CameraSettings.FlashMode.AUTO
import com.renvara.momentprocamera.data.domain.CameraSettings.FlashMode.ON
import com.renvara.momentprocamera.data.domain.CameraSettings.FpsMode
import com.renvara.momentprocamera.data.domain.CameraSettings.GridMode.GOLDEN
import com.renvara.momentprocamera.data.domain.CameraSettings.GridMode.SQUARE
import com.renvara.momentprocamera.data.domain.CameraSettings.GridMode.THRIRDS
import com.renvara.momentprocamera.data.domain.CameraSettingsEvent
import com.renvara.momentprocamera.data.domain.CameraSettingsEventType
import com.renvara.momentprocamera.data.domain.Device
import com.renvara.momentprocamera.feature.MomentBasePresenter
import com.renvara.momentprocamera.feature.camera.preview.overlay.CameraIconMapper
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Implements Consumer<CameraSettingsEvent> itself, so registering this with actionCameraUseCase
 * delivers that use case's events to accept.
 */
class CameraPreviewHeaderPanelPresenter constructor(private val actionCameraUseCase: ActionCameraUseCase,
                                                    private val getCameraSettingsUseCase: GetCameraSettingsUseCase,
                                                    private val orientationChangeUseCase: OrientationChangeUseCase,
                                                    private val dualModeUseCase: NextDualLensModeUseCase,
                                                    private val analyticsTracker: AnalyticsTrackerContract) : MomentBasePresenter<CameraPreviewHeaderPanelFragment>(), Consumer<CameraSettingsEvent> {

    /**
     * Photo mode starts the auto-hide timer and shows the photo buttons (timer, format); video mode
     * stops it and shows the video buttons (fps, resolution). HDR visibility depends on
     * photo mode, so it is rechecked on every settings emission.
     */
    private val cameraSettingsConsumer: Consumer<CameraSettings> = Consumer {
        if (it.isPhotoMode) {
            view.startHideUITimer()
            view.turnButtonsToCameraMode()
        } else {
            view.stopHideUITimer()
            view.turnButtonsToVideoMode()
        }
        toggleHDRButtonVisibility()
    }

    /**
     * Stores the reported orientation before rotating, so dispatchOrientationChange can replay it
     * later; any other OrientationEvent subtype is ignored.
     */
    private val orientationChangeConsumer = Consumer<OrientationChangeUseCase.OrientationEvent> { event ->
        when (event) {
            is OrientationChangeUseCase.DeviceOrientationEvent -> { lastOrientation = event.orientation; onDeviceOrientationChange(event.orientation, event.previousOrientation) }
        }
    }


    /**
     * The emitted Device is not read; the format button and its dependent HDR controls are redrawn
     * from the current settings instead.
     */
    private val dualModeChangedConsumer: Consumer<Device> = Consumer {
        updateFormatButton()
    }

    /**
     * Built lazily from the header panel's children on the first orientation change. It is cleared
     * in doOnDestroy, so a recreated view gets a fresh helper over its new children.
     */
    private var animation: CollectiveViewRotationAnimationHelper? = null

    /**
     * Four subscriptions, one per consumer; each Disposable goes into the list the base presenter
     * passes in.
     */
    override fun registerUseCases(disposableList: MutableList<Disposable?>) {
        disposableList.add(actionCameraUseCase.register(this))
        disposableList.add(getCameraSettingsUseCase.register(cameraSettingsConsumer))
        disposableList.add(orientationChangeUseCase.register(orientationChangeConsumer))
        disposableList.add(dualModeUseCase.register(dualModeChangedConsumer))
    }

    /**
     * A new helper is built on each loop pass, but all of them share the same mutable list, so the
     * last one kept sees every child. If the panel has no children, animation stays null and the
     * rotation step in onDeviceOrientationChange is skipped.
     */
    private fun initAnimation() {
        if (animation == null) {
            val rotableViews = mutableListOf<View>()
            val lv = view.requireView().findViewById<LinearLayout>(ViewIds.headerControlPanel)
            for (i in 0..(lv.childCount - 1)) {
                rotableViews.add(view.requireView().findViewById<LinearLayout>(ViewIds.headerControlPanel).getChildAt(i))
                animation = CollectiveViewRotationAnimationHelper(rotableViews)
            }
        }
    }

    /**
     * Cancels before dropping the reference, so a rotation still running does not keep animating
     * views of a destroyed layout.
     */
    override fun doOnDestroy() {
        animation?.cancel()
        animation = null
        super.doOnDestroy()
    }

    /**
     * Every press handler sends a snapshot of the current settings with its event type; the redraw
     * comes later through accept, not from the handler.
     */
    fun onDelayPressed() {
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.SETTING_CHANGE_DELAY, getCameraSettingsUseCase.currentSettings()))
    }

    fun onExternalLensPressed() {
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.CONFIGURE_LENS, getCameraSettingsUseCase.currentSettings()))
    }

    fun onFlashPressed() {
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.SETTING_CHANGE_FLASH, getCameraSettingsUseCase.currentSettings()))
    }

    fun onFormatPressed() {
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.SETTING_CHANGE_FORMAT, getCameraSettingsUseCase.currentSettings()))

        logFormatAnalyticsEvent()
    }

    /**
     * The panel is disabled before the event is sent. A runnable posted to the fps button
     * re-enables it 500 ms later, whatever the outcome of the change.
     */
    fun onFpsPressed() {
        Logger.instance.info(this.javaClass.simpleName, "FPS BUTTON click! enabled?")
        //disable control panel!
        view.enable(false)
        //send change settings event
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.SETTING_CHANGE_FPS, getCameraSettingsUseCase.currentSettings()))

        logFPSAnalyticsEvent()

        view.requireView().findViewById<ImageView>(ViewIds.fpsButton).postDelayed({
            view.enable(true)
        }, 500)
    }

    /**
     * Called after every fps change, but it records nothing.
     */
    private fun logFPSAnalyticsEvent() {
        // FPS changes are not tracked
    }

    fun onGridPressed() {
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.SETTING_CHANGE_GRID, getCameraSettingsUseCase.currentSettings()))
    }

    fun onHDRPressed() {
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.SETTING_CHANGE_HDR_PLUS, getCameraSettingsUseCase.currentSettings()))

        logHDRPlusAnalyticsEvent()
    }

    /**
     * Disables the panel without scheduling a re-enable here; accept re-enables it on
     * CAMERA_IS_READY through onCameraReady. The analytics call records the current photo format.
     */
    fun onVideoResolutionPressed() {
        view.enable(false)
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.SETTING_CHANGE_VIDEO_RESOLUTION, getCameraSettingsUseCase.currentSettings()))
        logFormatAnalyticsEvent()
    }

    /**
     * Restores the toolbar after resume. While recording it fades to transparent and becomes GONE;
     * otherwise it fades back in and becomes VISIBLE.
     */
    override fun onResume() {
        super.onResume()
        animateToolbarVisibility(getCameraSettingsUseCase.currentSettings().isRecording)
    }

    /**
     * The format and lens buttons read the current settings and ignore the passed settings.
     */
    fun updateUI(cameraSettings: CameraSettings = getCameraSettingsUseCase.currentSettings()) {
        updateFormatButton()
        updateExternalLensButton()
        updateFlashButton(cameraSettings)
        updateDelayButton(cameraSettings)
        updateGridButton(cameraSettings)
        updateFpsButton(cameraSettings)
        // This also sends DISABLE_CONTROL_PANEL and draws the fps icon a second time, so a full
        // refresh is not free of side effects.
        updateVideoResolutionButton(cameraSettings)
    }

    /**
     * Sends DISABLE_CONTROL_PANEL before drawing. A null settings object throws here at the !!
     * before any icon changes.
     */
    private fun updateVideoResolutionButton(settings: CameraSettings?) {
        requestDisableControlPanel()

        val iconMapper = CameraIconMapper(settings!!)

        view.requireView().findViewById<ImageView>(ViewIds.videoResolutionButton).setImageResource(iconMapper.resolutionIconResId)
        // The fps icon is redrawn from the same settings, so both video buttons stay in step after
        // a resolution change.
        updateFpsButton(settings)
    }


    private fun requestDisableControlPanel() {
        actionCameraUseCase.execute(CameraSettingsEvent(CameraSettingsEventType.DISABLE_CONTROL_PANEL))
    }

    /**
     * Throws if settings or its fpsMode is null. Callers in accept pass the event's settings,
     * which are nullable.
     */
    private fun updateFpsButton(settings: CameraSettings?) {
        view.requireView().findViewById<ImageView>(ViewIds.fpsButton).setImageResource(fpsResource(settings?.fpsMode!!))
    }

    /**
     * Events are dropped while the fragment is not added, including before the view property is
     * set. Every redraw below touches views that must exist.
     */
    override fun accept(event: CameraSettingsEvent) {
        if (!isViewAttached) {
            return
        }

        // Each branch redraws only the buttons its event can affect. Types not listed fall through
        // to the empty else and do nothing.
        when (event.type) {
            CameraSettingsEventType.UNSUPPORTED_FEATURE_NOTIFICATION -> showSnackBar(event.advancedKeyName!!)
            CameraSettingsEventType.ZOOM_DISABLED -> showSnackBar(view.getString(R.string.zooom_disabled))
            CameraSettingsEventType.SETTING_CHANGE_FORMAT,
            CameraSettingsEventType.SETTING_CHANGE_HDR_PLUS -> {
                updateFormatButton()
                updateFlashButton(event.cameraSettings)
            }
            CameraSettingsEventType.SETTING_CHANGE_FLASH -> updateFlashButton(event.cameraSettings)
            CameraSettingsEventType.SETTING_AFFECTED_EXPOSURE -> {
                updateFlashButton(event.cameraSettings)
                updateGridButton(event.cameraSettings)
            }
            CameraSettingsEventType.SETTING_CHANGE_DELAY -> updateDelayButton(event.cameraSettings)
            CameraSettingsEventType.SETTING_CHANGE_GRID -> updateGridButton(event.cameraSettings)
            CameraSettingsEventType.SETTING_CHANGE_FPS -> updateFpsButton(event.cameraSettings)
            CameraSettingsEventType.CAMERA_IS_READY -> onCameraReady()
            CameraSettingsEventType.SETTING_CHANGE_VIDEO_RESOLUTION -> updateVideoResolutionButton(event.cameraSettings)
            CameraSettingsEventType.VIDEO_RECORDING_STARTED -> animateToolbarVisibility(true)
            CameraSettingsEventType.VIDEO_RECORDING_ENDING -> animateToolbarVisibility(false)
            // The banner reads "description: value". The AUTO check uses the raw key name, so an
            // auto setting shows the key rather than its description. Worked examples: F 1.234
            // gives 1.23, and F NaN gives the not-supported string. S 250.0 gives 1/250s. EV 0.5
            // gives +0.5 and EV -1.0 gives -1.0. ISO 400.7 gives 400, because toInt truncates.
            CameraSettingsEventType.ADVANCED_SETTING_CHANGE -> {
                Logger.instance.info(this.javaClass.simpleName, "Advanced Setting Change action detected. Showing snackbar..")
                val keyName: String = event.advancedKeyName!!
                val value: Float? = event.cameraSettings?.settingValue(keyName)
                val description = event.cameraSettings?.settingDescription(keyName)
                if (event.cameraSettings?.isSettingAuto(keyName) == true) {
                    showSnackBar("${event.advancedKeyName}: AUTO")
                } else {
                    showSnackBar(buildString {
                        append("$description: ")
                        append(when (event.advancedKeyName) {
                            "F" -> if (value == null) {
                                value
                            } else {
                                if (value.isNaN()) {
                                    view.getString(R.string.lens_manual_focus_not_supported)
                                } else {
                                    "%.2f".format(value)
                                }
                            }
                            "S" -> "1/${value?.toLong()}s"
                            "EV" -> if (value!! > 0) {
                                "+${"%.1f".format(value)}"
                            } else {
                                "%.1f".format(value)
                            }
                            "ISO", "WB" -> value?.toInt()
                            else -> "%.2f".format(value)
                        })
                    })
                }
            }
            // A reset shows a fixed banner and redraws only the flash icon; the other buttons keep
            // their drawn state.
            CameraSettingsEventType.RESET_ALL -> {
                showSnackBar("AUTO SETUP")
                updateFlashButton(event.cameraSettings)
            }
            // The event's own settings are ignored here; the full refresh uses the current
            // settings from the use case.
            CameraSettingsEventType.REOPEN -> updateUI(getCameraSettingsUseCase.currentSettings())
            else -> {}
        }
    }

    /**
     * The parameter means "hide": true fades to alpha 0, then sets GONE; false fades to 1, then
     * sets VISIBLE. The visibility change happens only in onAnimationEnd, so a cancelled fade
     * leaves visibility unchanged. setListener replaces any listener left from an earlier call on
     * the same view.
     */
    private fun animateToolbarVisibility(animate: Boolean) {
        view.requireView().findViewById<RelativeLayout>(ViewIds.toolbar)
                .animate()
                .alpha(if (animate) 0f else 1f)
                .setListener(object : Animator.AnimatorListener {
                    // Looks the toolbar up through the nullable view, because the fragment may
                    // have lost its view by the time the fade ends. Failures are logged and not
                    // rethrown.
                    private fun setToolbarVisibility(animate: Boolean) {
                        try {
                            if (animate) {
                                view.view?.findViewById<RelativeLayout>(ViewIds.toolbar)?.visibility = View.GONE
                            } else {
                                view.view?.findViewById<RelativeLayout>(ViewIds.toolbar)?.visibility = View.VISIBLE
                            }
                        } catch (e: Exception) {
                            Logger.instance.error(javaClass.simpleName, "Failed to update toolbar visibility", e)
                        }
                    }

                    override fun onAnimationRepeat(p0: Animator?) {}

                    override fun onAnimationCancel(p0: Animator?) {}

                    override fun onAnimationStart(p0: Animator?) {}

                    override fun onAnimationEnd(p0: Animator?) = setToolbarVisibility(animate)
                }).start()
    }

    /**
     * The second argument is passed only here; the other enable calls in this class pass a single
     * flag.
     */
    private fun onCameraReady() {
        view.enable(true, true) //enable header control panel on device, because ready!
    }

    /**
     * The text and visibility are set on the UI thread. A new message replaces the text at once,
     * and the shared hide timer described below decides when the banner disappears.
     */
    private fun showSnackBar(text: String) {
        AppActivity.runWithActivity(view.activity) {
            it.runOnUiThread {
                view.requireView().findViewById<TextView>(ViewIds.cameraSettingsChangedSnackbar).text = text
                view.requireView().findViewById<TextView>(ViewIds.cameraSettingsChangedSnackbar).visibility = View.VISIBLE
            }

            // The flag lives in the companion, so only one hide timer runs across all instances.
            // Later messages replace the text but do not extend it: a message shown 2 s after the
            // first disappears after about 1 s. The flag is cleared even when the activity is gone.
            if (!snackbarShowing) {
                // Set before posting, so calls made within the next 3000 ms see it and post no
                // second hide runnable.
                snackbarShowing = true
                handler.postDelayed({
                    snackbarShowing = false
                    AppActivity.runWithActivity(view.activity) {
                        it.runOnUiThread {
                            view.requireView().findViewById<TextView>(ViewIds.cameraSettingsChangedSnackbar).visibility = View.GONE
                        }
                    }
                }, 3000L)
            }
        }
    }

    /**
     * Maps the delay value to an icon: 3000 and 10000 have their own icons, and any other value,
     * such as 5000, shows the off icon. Null settings throw.
     */
    private fun updateDelayButton(settings: CameraSettings?) {
        view.requireView().findViewById<ImageView>(ViewIds.delayButton).setImageResource(delayResource(settings?.delay()!!))
    }

    private fun updateFlashButton(settings: CameraSettings?) {
        // Only the icon comes from the passed settings; enabled state and dimming come from the
        // current settings.
        view.requireView().findViewById<ImageView>(ViewIds.flashButton).setImageResource(flashResource(settings?.flashMode!!))
        view.requireView().findViewById<ImageView>(ViewIds.flashButton).isEnabled = getCameraSettingsUseCase.currentSettings().allowFlashChange()
        view.requireView().findViewById<ImageView>(ViewIds.flashButton).alpha = if (getCameraSettingsUseCase.currentSettings().allowFlashChange()) 1f else 0.5f
    }

    /**
     * The icon shows RAW or JPG from the current settings. The format status, HDR icon and HDR
     * visibility are then refreshed, because HDR visibility depends on raw mode.
     */
    private fun updateFormatButton() {
        view.requireView().findViewById<ImageView>(ViewIds.formatButton).setImageResource(if (getCameraSettingsUseCase.currentSettings().isRawMode()) {
            R.drawable.ico_format_raw
        } else {
            R.drawable.ico_format_jpg
        })
        updateFormatButtonStatus()
        updateHDRPLusButton()
        toggleHDRButtonVisibility()
    }

    /**
     * Both the image and the enabled state read the current settings, not any passed-in snapshot.
     */
    private fun updateExternalLensButton() {
        updateExternalLensButtonImage()
        updateExternalLensButtonStatus()
    }

    private fun updateExternalLensButtonStatus() {
        // external lens works only on back camera
        val externalLensEnabled = getCameraSettingsUseCase.currentSettings().isUsingBackCamera
        view.requireView().findViewById<ImageView>(ViewIds.externalLensButton).isEnabled = externalLensEnabled
        view.requireView().findViewById<ImageView>(ViewIds.externalLensButton).alpha = if (externalLensEnabled) 1F else 0.5F
    }

    /**
     * One icon per lens value, read from the current settings.
     */
    private fun updateExternalLensButtonImage() {
        when (getCameraSettingsUseCase.currentSettings().externalLens()) {
            ExternalLens.NO_LENS -> view.requireView().findViewById<ImageView>(ViewIds.externalLensButton).setImageResource(R.drawable.ico_moment_nolens)
            ExternalLens.TELE -> view.requireView().findViewById<ImageView>(ViewIds.externalLensButton).setImageResource(R.drawable.ico_moment_tele)
            ExternalLens.ANAMORPHIC -> view.requireView().findViewById<ImageView>(ViewIds.externalLensButton).setImageResource(R.drawable.ico_moment_anamorphic)
            ExternalLens.WIDE -> view.requireView().findViewById<ImageView>(ViewIds.externalLensButton).setImageResource(R.drawable.ico_moment_wide)
            ExternalLens.MACRO -> view.requireView().findViewById<ImageView>(ViewIds.externalLensButton).setImageResource(R.drawable.ico_moment_macro)
            ExternalLens.SUPERFISH -> view.requireView().findViewById<ImageView>(ViewIds.externalLensButton).setImageResource(R.drawable.ico_moment_superfish)
            ExternalLens.FISHEYE -> view.requireView().findViewById<ImageView>(ViewIds.externalLensButton).setImageResource(R.drawable.ic_fisheye_indicator)
        }
    }

    /**
     * A missing device counts as no RAW support, so the button is disabled and dimmed to half
     * alpha.
     */
    private fun updateFormatButtonStatus() {
        val isEnabled = getCameraSettingsUseCase.currentSettings().device?.supportsRaw() ?: false
        view.requireView().findViewById<ImageView>(ViewIds.formatButton).isEnabled = isEnabled
        view.requireView().findViewById<ImageView>(ViewIds.formatButton).alpha = if (isEnabled) 1f else 0.5f
    }

    /**
     * Throws if settings or its gridMode is null.
     */
    private fun updateGridButton(settings: CameraSettings?) {
        view.requireView().findViewById<ImageView>(ViewIds.gridButton).setImageResource(gridResource(settings?.gridMode!!))
    }

    /**
     * Stays 0 until the first device orientation event, so an early replay rotates to 0 degrees.
     */
    private var lastOrientation = 0

    /**
     * The view property throws UninitializedPropertyAccessException before it is set; that case
     * counts as not attached.
     */
    private val isViewAttached: Boolean get() = try { view.isAdded } catch (e: UninitializedPropertyAccessException) { false }

    /**
     * Turns the header views to the last orientation the device reported.
     */
    fun dispatchOrientationChange() = onDeviceOrientationChange(lastOrientation, lastOrientation)

    /**
     * Header views start rotating at once. The banner's move-and-turn runs 100 ms later on the
     * shared handler, wrapped in try because the view may be gone by then.
     */
    private fun onDeviceOrientationChange(targetOrientation: Int, previousOrientation: Int) {
        if (!isViewAttached) {
            return
        }

        Logger.instance.debug(this@CameraPreviewHeaderPanelPresenter.javaClass.simpleName, "Changing header views orientation $previousOrientation -> $targetOrientation")
        initAnimation()
        handler.postDelayed({
            try {
                animateSnackBar(targetOrientation, previousOrientation)
            } catch (th: Throwable) {
                Logger.instance.error(this@CameraPreviewHeaderPanelPresenter.javaClass.simpleName, "Failed to perform snackbar animation", th)
            }
        }, 100)
        animation?.apply {
            this.orientation = targetOrientation
            this.previousOrientation = previousOrientation
            start()
        }
    }

    /**
     * ON and ALWAYS_ON share one icon; every mode other than AUTO falls to the off icon.
     */
    private fun flashResource(flashMode: CameraSettings.FlashMode): Int {
        return when (flashMode) {
            ON,
            ALWAYS_ON -> R.drawable.ico_flash_on
            AUTO -> R.drawable.ico_flash_auto
            else -> R.drawable.ico_flash_off
        }
    }

    /**
     * Modes other than the three named grids, including off, use the off icon.
     */
    private fun gridResource(gridMode: CameraSettings.GridMode): Int {
        return when (gridMode) {
            SQUARE -> R.drawable.ico_grid_square
            THRIRDS -> R.drawable.ico_grid_3rds
            GOLDEN -> R.drawable.ico_grid_golden
            else -> R.drawable.ico_grid_off
        }
    }

    /**
     * A when expression over the enum with no else, so a new FpsMode value fails to compile until
     * it gets a branch here.
     */
    private fun fpsResource(fpsMode: CameraSettings.FpsMode): Int {
        return when (fpsMode) {
            FpsMode.FPS24 -> R.drawable.ico_fps_24
            FpsMode.FPS25 -> R.drawable.ico_fps_25
            FpsMode.FPS30 -> R.drawable.ico_fps_30
            FpsMode.FPS48 -> R.drawable.ico_fps_48
            FpsMode.FPS50 -> R.drawable.ico_fps_50
            FpsMode.FPS60 -> R.drawable.ico_fps_60
            FpsMode.FPS120 -> R.drawable.ico_fps_120
        }
    }

    /**
     * Only the two exact values match; anything else, including 0, maps to the timer-off icon.
     */
    private fun delayResource(delayMode: Int) = when (delayMode) {
        3000 -> R.drawable.ico_timer_3s
        10000 -> R.drawable.ico_timer_10s
        else -> R.drawable.ico_timer_off
    }

    /**
     * Runs the second step of the banner animation: once the move finishes, the banner turns to
     * its new angle over 125 ms.
     */
    private class SnackbarRotationListener(private val pair: Pair<Float, Float>, private val view: TextView, private val orientation: Int, private val previousOrientation: Int) :
            Animator.AnimatorListener {
        override fun onAnimationRepeat(p0: Animator?) {}

        override fun onAnimationCancel(p0: Animator?) {}

        override fun onAnimationStart(p0: Animator?) {}

        override fun onAnimationEnd(p0: Animator?) {
            try {
                val animatorSetRotate = AnimatorSet()
                // Pair equality compares values, so any (0, 0) translation counts. That covers
                // portrait targets and failed calculations, and in those cases the target
                // orientation is used as an absolute angle. Otherwise the angle comes from the
                // shared rotation helper, using both the old and new orientation.
                val angle = if (pair == zeroTranslation) {
                    orientation.toFloat()
                } else {
                    CollectiveViewRotationAnimationHelper.calculate(orientation, previousOrientation)
                }
                animatorSetRotate.playTogether(ObjectAnimator.ofFloat(view, "rotation", angle).apply {
                    duration = 125
                })
                animatorSetRotate.start()
            } catch(e: Exception) {
                Logger.instance.error(javaClass.simpleName, "Failed to finish animation", e)
            }
        }
    }

    /**
     * Moves the banner over 125 ms, then the listener rotates it over another 125 ms. Nothing
     * happens if the fragment has no view.
     */
    private fun animateSnackBar(targetDegree: Int, previousOrientation: Int) {
        val tv = view.view?.findViewById<TextView>(ViewIds.cameraSettingsChangedSnackbar)
        tv?.let {
            val pair = calculateTranslation(tv, targetDegree)
            val animatorSetPosition = AnimatorSet()
            val animatorx = ObjectAnimator.ofFloat(tv, "translationX", pair.first).apply {
                duration = 125
            }
            val animatory = ObjectAnimator.ofFloat(tv, "translationY", pair.second).apply {
                duration = 125
            }

            animatorSetPosition.playTogether(animatorx, animatory)
            animatorSetPosition.addListener(SnackbarRotationListener(pair, tv, targetDegree, previousOrientation))
            animatorSetPosition.start()
        }
    }

    /**
     * Only 90 and 270 move the banner; every other value returns zero translation. The banner is
     * turned sideways, so its height is set against the viewfinder's width and its width against
     * the viewfinder's height. Example: viewfinder 1080x1920, banner 600 wide and 80 high, offset
     * 0 gives (1080-80)/2 = 500 and (1920-600)/2 = 660. A missing activity or viewfinder is
     * caught, and the result is zero translation.
     */
    private fun calculateTranslation(viewToModify: View, targetDegree: Int): Pair<Float, Float> {
        return if (targetDegree == 90 || targetDegree == 270) {
            try {
                view.activity?.let {
                    val viewFinder = it.findViewById<View>(R.id.viewFinder)
                    Pair((viewFinder.width.toFloat() - viewToModify.height) / 2f - snackbarOffset,
                            (viewFinder.height.toFloat() - viewToModify.width) / 2f - snackbarOffset)
                } ?: throw NullPointerException()
            } catch (e: Exception) {
                Logger.instance.error(CameraPreviewHeaderPanelPresenter::class.java.simpleName, "Failed to calculate snackbar translation: ", e)
                zeroTranslation
            }
        } else {
            zeroTranslation
        }
    }

    /**
     * Shared by every instance of the presenter. The no-argument Handler binds to the looper of
     * the thread that first initializes this class.
     */
    companion object {
        val handler = Handler()
        val zeroTranslation = Pair(0f, 0f)
        /**
         * Subtracted from both axes of a sideways banner translation.
         */
        var snackbarOffset = 0f
        var snackbarShowing = false
    }

    /**
     * Reads hdrPlusMode from the current settings at the time the call is made, after the press
     * event has been sent.
     */
    private fun logHDRPlusAnalyticsEvent() {
        withTracker(analyticsTracker) {
            it.trackEvent("HDR Setup", getCameraSettingsUseCase.currentSettings().hdrPlusMode, "Standard HDR Plus Format")
        }
    }

    private fun logFormatAnalyticsEvent() {
        withTracker(analyticsTracker) {
            it.trackEvent("Photo Format", getCameraSettingsUseCase.currentSettings().format, "Standard Photo Format")
        }
    }

    private fun updateHDRPLusButton() {
        view.requireView().findViewById<ImageView>(ViewIds.hdrPlusButton).setImageResource(when {
            getCameraSettingsUseCase.currentSettings().isHDRMode() -> R.drawable.ico_hdr_on
            getCameraSettingsUseCase.currentSettings().isHDREnhancedMode() -> R.drawable.ico_hdr_enhanced
            else -> R.drawable.ico_hdr_off
        })
    }

    /**
     * Visible only in photo mode, when not in RAW, and when the device check passes. In every
     * other case it is GONE, not just disabled.
     */
    private fun toggleHDRButtonVisibility() {
        view.requireView().findViewById<ImageView>(ViewIds.hdrPlusButton).apply {
            visibility = if (getCameraSettingsUseCase.currentSettings().isPhotoMode && DeviceUtils.isOnePlus7() && !getCameraSettingsUseCase.currentSettings().isRawMode()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }
}
