/*
 * Runs one Camera2 device for photos and video. It opens the camera picked in the current
 * settings, builds its capture session, runs the focus and exposure sequence for stills, and hands
 * video sessions to one of two recorders. init() must run before start(), because opening goes on
 * only after the capabilities use case reaches cameraCapabilitiesConsumer. From there the path is
 * onDeviceCameraCapabilitiesEstablished, CameraManager.openCamera,
 * cameraOpeningStateCallback.onOpened, createCameraPreviewSession and then
 * sessionStateCallback.onConfigured. The integer state, mostly guarded by cameraStateLock, moves
 * through the State values and decides what captureCallback does with each result.
 * cameraOpenCloseLock holds one permit from just before a device is opened until its session is
 * requested, so stop() waits for an opening in flight.
 */
package com.renvara.momentprocamera.business.helpers

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.RggbChannelVector
import android.location.Location
import android.media.MediaRecorder
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.Surface
import android.view.SurfaceView
import com.crashlytics.android.Crashlytics
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.base.presentation.AppView
import com.renvara.momentprocamera.business.helpers.exceptions.CameraNotReadyException
import com.renvara.momentprocamera.business.helpers.video.GenericPurposeVideoRecorder
import com.renvara.momentprocamera.business.helpers.video.GlVideoRecorder
import com.renvara.momentprocamera.business.helpers.video.VideoRecorder
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase
import com.renvara.momentprocamera.business.usecases.CameraCapabilitiesUseCase
import com.renvara.momentprocamera.business.usecases.CaptureTakenUseCase
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase
import com.renvara.momentprocamera.business.usecases.SettingChangedByHardware
import com.renvara.momentprocamera.data.domain.Camera
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.data.domain.CameraSettingsEvent
import com.renvara.momentprocamera.data.domain.CameraSettingsEventType
import com.renvara.momentprocamera.data.domain.Device
import com.renvara.momentprocamera.data.domain.UserPreferences
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import com.renvara.momentprocamera.persistence.store.StorageHelper
import com.renvara.momentprocamera.thirdparty.camera2kit.utils.AspectRatioGalleryFormat
import com.renvara.momentprocamera.thirdparty.camera2kit.utils.CameraUtils
import com.renvara.momentprocamera.core.media.output.files.MediaProvider
import io.reactivex.functions.Consumer
import java.util.Date
import java.util.Locale
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * Implements VideoRecorder.BitrateProvider through bitrate(). glVideoRecorder receives this
 * instance when it is constructed, and genericPurposeVideoRecorder is linked back through its
 * deviceCameraManager field.
 */
class DeviceCameraManager(private val cameraManagerService: CameraManager,
                          private val cameraCapabilitiesUseCase: CameraCapabilitiesUseCase,
                          private val captureTakenUseCase: CaptureTakenUseCase,
                          private val actionCameraUseCase: ActionCameraUseCase,
                          val getCameraSettingsUseCase: GetCameraSettingsUseCase,
                          val storageHelper: StorageHelper,
                          private val userPreferencesRepository: UserPreferencesRepository,
                          private val genericPurposeVideoRecorder: GenericPurposeVideoRecorder) : VideoRecorder.BitrateProvider {
    /**
     * Cleared in each cameraOpeningStateCallback path shown here: on disconnect, on any error, and
     * after a session is requested in onOpened.
     */
    var cameraRestarting: Boolean = false
    /**
     * Last COLOR_CORRECTION_GAINS seen in a throttled capture result. It is written by
     * onCaptureResult and keeps its old value when a result lacks the key.
     */
    var lastKnownRggbVector: RggbChannelVector? = null
    /**
     * Preview width and height from the listener's onPreviewReady. openCamera stores them, and
     * onDeviceCameraCapabilitiesEstablished reads them later, after the capabilities use case has
     * answered.
     */
    private var lastWidth = 0
    private var lastHeight = 0
    /**
     * When true, the next completed capture result makes finishAwbSetup put AWB back to auto and
     * unlocked in previewRequestBuilder. The flag is then cleared, so this happens once per
     * request.
     */
    var awbBackToAuto: Boolean = false
    /**
     * Only the value 1 makes isFlashOn true; any nonzero value makes isFlashOnOrAuto true.
     */
    var flashMode: Int = 0
    var listener: Listener? = null
    /**
     * Holds one of the State constants. Most reads and writes take cameraStateLock, and
     * processResult branches on it for every capture result.
     */
    var state: Int = State.STATE_CLOSED
    /**
     * elapsedRealtime at which the lock sequence started; hitTimeoutLocked measures from it.
     */
    private var captureTimer = 0L
    /**
     * Set in onOpened and cleared on disconnect, on a fatal error or in stop(). startStillCapture
     * and videoMode dereference it with !!, so they need an open device.
     */
    var cameraDevice: CameraDevice? = null
    /**
     * Builder for the repeating preview, or for video once videoMode replaces it. Trigger, flash
     * and AWB changes are made on it and reach the camera only when a request is next built from
     * it.
     */
    var previewRequestBuilder: CaptureRequest.Builder? = null
    var cameraCharacteristics: CameraCharacteristics? = null
    /**
     * Session from the latest onConfigured. The session getter prefers the video recorder's
     * session when one exists.
     */
    private var cameraPreviewCaptureSession: CameraCaptureSession? = null
    /**
     * Shots requested but not yet sent. takeSinglePhoto adds one, shootPicture sends a still for
     * each and counts down to zero, and stop() resets it.
     */
    var pendingUserCaptures: Int = 0
    /**
     * Set to 2 while an enhanced HDR pair is running. enhancedCaptureTaken counts it down, and
     * isProcessingHdrEnhanced reports whether it is above zero.
     */
    private var pendingEnhancingCaptures = 0
    /**
     * Volatile because captureStillPicture writes it on the caller's thread and onReady reads it
     * on the session's handler thread.
     */
    @Volatile var stillCapturePending: Boolean = false
    /**
     * saveRawCapture and hdrForCapture are copied from the CameraSettings of each shot in
     * takeSinglePhoto. hdrForCapture then sets CONTROL_ENABLE_ZSL in hdrMode, and
     * takeEnhancedPicture forces it to true.
     */
    var saveRawCapture: Boolean = false
    var hdrForCapture: Boolean = false
    /**
     * Latest sensor exposure time, ISO and exposure compensation, taken from throttled capture
     * results by onCaptureResult. Each keeps its old value when a result lacks its key.
     */
    private var lastKnownShutterSpeed = 0L
    private var lastKnownISO = 0
    private var lastKnownExposure = 0

    /**
     * Runs before the properties declared below it are initialized. This works because
     * injectVideoRecorder only touches the constructor parameter genericPurposeVideoRecorder.
     */
    init {
        injectVideoRecorder()
    }

    /**
     * Aspect ratio handed to updatePreviewSize when the camera opens; selectCameraMode switches it
     * between the photo and video gallery formats.
     */
    private var mAspectRatio = AspectRatioGalleryFormat.PHOTO_ASPECT_RATIO
    private var glVideoRecorder = GlVideoRecorder(this, storageHelper)
    /**
     * Active recorder, which updateVideoRecordingMode swaps with glVideoRecorder. takeVideo,
     * requestFPSUpdate, the session getter and video session creation all go through whichever
     * recorder is set here.
     */
    private var videoRecorder: VideoRecorder = genericPurposeVideoRecorder
    /**
     * Monitor for state, cameraDevice, pendingUserCaptures and the session fields. These are
     * shared by the camera callbacks, the background handler and the serial executor.
     */
    val cameraStateLock = Any()
    /**
     * One permit, taken before CameraManager.openCamera and returned once the session has been
     * requested or opening fails. stop() takes it to wait for that. It is a var because
     * releaseAndRetry puts a fresh semaphore in its place.
     */
    var cameraOpenCloseLock = Semaphore(1)
    /**
     * Source of increasing tags (0, 1, 2, ...), so each still request built in startStillCapture
     * carries a distinct tag.
     */
    private val requestCounter = AtomicInteger()

    /**
     * Each callback ends the hold on cameraOpenCloseLock that was taken before openCamera:
     * onDisconnected and onError release the permit while the device has not been opened (once
     * onOpened has kept it, the permit is already back), and onOpened leaves the release to
     * createCameraPreviewSession, or releases it itself when no session can be built yet.
     */
    private val cameraOpeningStateCallback = object : CameraDevice.StateCallback() {
        // Closes the device and drops the reference, leaving the state at STATE_CLOSED. No restart
        // is asked for here, unlike a recoverable onError.
        override fun onDisconnected(cameraDevice: CameraDevice) {
            synchronized(cameraStateLock) {
                cameraRestarting = false
                state = State.STATE_CLOSED
                if (this@DeviceCameraManager.cameraDevice !== cameraDevice) cameraOpenCloseLock.release()
                Logger.warn(javaClass.simpleName, "Camera Disconnected, closing device session!")
                cameraDevice.close()
                this@DeviceCameraManager.cameraDevice = null
            }
        }

        // Any error other than ERROR_CAMERA_SERVICE asks the listener to restart the camera and
        // leaves the device reference in place. ERROR_CAMERA_SERVICE closes the device, clears it
        // and reports the code through onOpeningCameraError.
        @SuppressLint("SwitchIntDef")
        override fun onError(cameraDevice: CameraDevice, error: Int) {
            Logger.error(javaClass.simpleName, "Received camera device error: $error")
            synchronized(cameraStateLock) {
                cameraRestarting = false
                state = State.STATE_CLOSED
                if (this@DeviceCameraManager.cameraDevice !== cameraDevice) cameraOpenCloseLock.release()

                if (error != CameraDevice.StateCallback.ERROR_CAMERA_SERVICE) { // Recoverable error, try to recover by restarting camera
                    Logger.error(javaClass.simpleName, "Recoverable camera error $cameraDevice error code $error, restarting device session..")
                    listener?.restartCamera()
                } else { // Fatal error, close camera
                    Logger.error(javaClass.simpleName, "Fatal camera error $cameraDevice error code $error, restarting device session..")
                    cameraDevice.close()
                    this@DeviceCameraManager.cameraDevice = null
                    listener?.onOpeningCameraError(error)
                }
            }
        }

        // Stores the device under cameraStateLock before building the session, so that
        // createCameraPreviewSession's default argument and sessionStateCallback.onConfigured both
        // see it.
        override fun onOpened(cameraDevice: CameraDevice) {
            synchronized(cameraStateLock) {
                state = State.STATE_OPENED
                this@DeviceCameraManager.cameraDevice = cameraDevice
                Logger.debug(javaClass.simpleName, "Media recorder - camera device session instance: $cameraDevice")
                listener?.let {
                    // Without a ready preview no session is built. The device stays open in
                    // STATE_OPENED, and cameraRestarting keeps its value.
                    if (it.isPreviewReady()) {
                        createCameraPreviewSession()
                        cameraRestarting = false
                    } else {
                        Logger.warn(javaClass.simpleName, "WARNING: Preview is not ready, aborting camera open!")
                        cameraOpenCloseLock.release()
                    }
                } ?: cameraOpenCloseLock.release()
            }
        }
    }

    /**
     * Receives results of the repeating preview and of every single capture that passes it. It
     * advances the still-capture sequence through processResult and feeds throttled hardware
     * settings to onCaptureResult.
     */
    private val captureCallback = object : CameraCaptureSession.CaptureCallback() {
        // Wall-clock time of the last hardware-settings report. It starts at 0, so the first
        // completed result triggers a report.
        private var lastSettingsTime = 0L
        // Set when this callback switched FLASH_MODE to single, so that resetFlash turns the flash
        // off only in that case.
        private var flashTriggered = false
        // Minimum gap, in milliseconds, between two hardware-settings reports.
        private val SETTINGS_THRESHOLD_INTERVAL_POLL = 900L

        // Both partial and total results arrive here, and under cameraStateLock the state decides
        // what happens. Preview results are ignored; the lock and pre-capture states advance the
        // still sequence. A result with no AE state throws at a !! below, the calling callback
        // catches it, and that result is skipped.
        private fun processResult(result: CaptureResult) {
            synchronized(cameraStateLock) {
                when (state) {
                    State.STATE_PREVIEW -> Unit // Do nothing when the camera preview is working normally
                    State.STATE_LOCKING -> {
                        Logger.debug(javaClass.simpleName, "STATE_WAITING_LOCK")
                        // In STATE_LOCKING, readiness starts from focus. With auto-focus the AF
                        // state must be locked, whether focused or not; otherwise focus counts as
                        // ready.
                        var readyToCapture = if (listener?.isAutoFocus!!) {
                            val afState = result.get(CaptureResult.CONTROL_AF_STATE)
                            Logger.debug(javaClass.simpleName, "STATE_WAITING_LOCK | AUTO FOCUS STATE: ${afState!!}")
                            afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED ||
                                    afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED
                        } else {
                            true
                        }
                        val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                        val awbState = result.get(CaptureResult.CONTROL_AWB_STATE)
                        Logger.debug(javaClass.simpleName, "STATE_WAITING_LOCK | AUTO EXPOSURE STATE: ${aeState!!}")
                        // Unless the device is legacy-locked, AE and AWB must both have converged
                        // as well. A result without an AWB state is left for a later one.
                        if (!isLegacyLocked) {
                            if (awbState == null) {
                                return
                            }
                            readyToCapture = readyToCapture && aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED &&
                                    awbState == CaptureResult.CONTROL_AWB_STATE_CONVERGED
                        }
                        // After more than 1000 ms in the lock state (see hitTimeoutLocked), the
                        // shot goes ahead whatever the 3A states say.
                        if (!readyToCapture && hitTimeoutLocked()) {
                            Logger.warn(javaClass.simpleName, "Timed out waiting for pre-capture sequence to complete.")
                            readyToCapture = true
                        }
                        flashTriggered = false
                        if (readyToCapture) {
                            shootPicture()
                        } else {
                            // Flash fires only when flash is on, not auto, and AE is in none of
                            // the locked, converged or flash-required states. The single capture
                            // moves the state to STATE_PRE_CAPTURE, so its result is handled by
                            // that branch.
                            val flashNeeded = aeState != CaptureResult.CONTROL_AE_STATE_LOCKED &&
                                    aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED &&
                                    aeState != CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED
                            if (isFlashOn && flashNeeded) {
                                Logger.debug(javaClass.simpleName, "TRIGGERING FLASH MANUAL MODE")
                                previewRequestBuilder!!.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE)
                                flashTriggered = true
                                sendCapture(State.STATE_PRE_CAPTURE)
                            }
                            // Focus and exposure are not locked yet: a later result decides
                            return
                        }
                        // Once ready, the lock state goes on with the pre-capture check on the same result
                        val preCaptureAeState = result.get(CaptureResult.CONTROL_AE_STATE)
                        // shootPicture above may already have set STATE_PREVIEW. If AE is still in
                        // pre-capture or asks for flash, sendCapture below sets
                        // STATE_WAITING_NON_PRECAPTURE instead.
                        Logger.debug(javaClass.simpleName, "STATE_WAITING_PRECAPTURE | AUTO EXPOSURE STATE: ${preCaptureAeState!!}")
                        if (preCaptureAeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE &&
                                preCaptureAeState != CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                            shootPicture()
                            resetFlash()
                        } else {
                            sendCapture(State.STATE_WAITING_NON_PRECAPTURE)
                        }
                        return
                    }
                    // Reached after the flash capture. A still is shot once AE has left
                    // pre-capture and no longer asks for flash; otherwise one more single capture
                    // moves on to STATE_WAITING_NON_PRECAPTURE.
                    State.STATE_PRE_CAPTURE -> {
                        val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                        Logger.debug(javaClass.simpleName, "STATE_WAITING_PRECAPTURE | AUTO EXPOSURE STATE: ${aeState!!}")
                        if (aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE &&
                                aeState != CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                            shootPicture()
                            resetFlash()
                        } else {
                            sendCapture(State.STATE_WAITING_NON_PRECAPTURE)
                        }
                    }
                    // Shoots on the next result whatever the AE state is. The value is read only
                    // for the log, where a missing AE state throws.
                    State.STATE_WAITING_NON_PRECAPTURE -> {
                        val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                        Logger.debug(javaClass.simpleName, "STATE_WAITING_NON_PRECAPTURE | AUTO EXPOSURE STATE: ${aeState!!}")
                        shootPicture()
                        resetFlash()
                    }
                    else -> Unit
                }
            }
        }

        // Only undoes a flash that this callback turned on. The change lands in
        // previewRequestBuilder and takes effect with the next request built from it.
        private fun resetFlash() {
            if (flashTriggered) {
                flashTriggered = false
                previewRequestBuilder!!.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
            }
        }

        // Each pending request stops the repeating preview and sets stillCapturePending; the
        // actual still capture starts later in sessionStateCallback.onReady. The state returns to
        // STATE_PREVIEW only when at least one request was pending.
        private fun shootPicture() {
            Logger.debug("shootPicture() - entered")
            if (pendingUserCaptures > 0) {
                while (pendingUserCaptures > 0) {
                    captureStillPicture()
                    pendingUserCaptures--
                }
                state = State.STATE_PREVIEW
            }
            Logger.debug("shootPicture() - exit")
        }

        // The pending AWB reset goes into the builder first, then the still sequence advances,
        // then hardware settings are reported. Any exception is logged and drops only this result.
        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
            try {
                finishAwbSetup()
                processResult(result)
                processCompletedResult(result)
            } catch (e: Exception) {
                Logger.warn(javaClass.simpleName, "WARNING!!! Could not process completed capture")
            }
        }

        // Partial results advance the still sequence too, so a focus or exposure lock can be seen
        // before the total result arrives. They are not used for hardware settings.
        override fun onCaptureProgressed(session: CameraCaptureSession, request: CaptureRequest, partialResult: CaptureResult) {
            try {
                processResult(partialResult)
            } catch (e: Exception) {
                Logger.warn(javaClass.simpleName, "WARNING!!! Could not process capture")
            }
        }

        // Allows one report per gap of more than 900 ms: results at 0, 500 and 901 ms after a
        // report give a new report only at 901. The work runs on AsyncTask.SERIAL_EXECUTOR, off
        // the camera handler thread and one task at a time.
        private fun maybeNotifyHardwareSettings(result: TotalCaptureResult) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastSettingsTime > SETTINGS_THRESHOLD_INTERVAL_POLL) {
                lastSettingsTime = currentTime
                AsyncTask.SERIAL_EXECUTOR.execute {
                    onCaptureResult(SettingChangedByHardware(result, cameraCharacteristics))
                }
            }
        }

        // The state is set before the request is sent, so its result, arriving on the background
        // handler, lands in the new branch. Nothing is sent when there is no session, and access
        // errors are only printed.
        private fun sendCapture(newState: Int) {
            try {
                state = newState
                session?.capture(previewRequestBuilder!!.build(), this, listener?.backgroundHandler())
            } catch (e: CameraAccessException) {
                e.printStackTrace()
            }
        }

        private fun processCompletedResult(result: TotalCaptureResult) {
            maybeNotifyHardwareSettings(result)
        }

        // Runs once per awbBackToAuto request. It clears the flag and sets AWB to auto and
        // unlocked on previewRequestBuilder, leaving the sending to the next request built from
        // it.
        private fun finishAwbSetup() {
            try {
                if (!awbBackToAuto) {
                    return
                }
                Logger.debug(javaClass.simpleName, "Finishing AWB setup")
                awbBackToAuto = false
                previewRequestBuilder!!.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO)
                previewRequestBuilder!!.set(CaptureRequest.CONTROL_AWB_LOCK, false)
            } catch (e: Exception) {
                Logger.debug(javaClass.simpleName, "", e)
            }
        }
    }

    /**
     * Used for photo sessions and, by default, for video sessions opened through
     * startVideoCaptureSession.
     */
    private val sessionStateCallback = object : CameraCaptureSession.StateCallback() {
        override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {
            Logger.warn(javaClass.simpleName, "Create preview configure failed")
            listener?.onCameraConfiguredFailed()
        }

        // A session configured after the device was closed is not stored, and the state stays as
        // it is. Otherwise the state becomes STATE_PREVIEW, the only state in which
        // takeSinglePhoto goes ahead.
        override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
            synchronized(cameraStateLock) {
                if (cameraDevice != null) {
                    try {
                        cameraPreviewCaptureSession = cameraCaptureSession
                        println("Camera preview session started: $cameraCaptureSession")
                        state = State.STATE_PREVIEW
                        listener?.onCameraConfiguredForCapture()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // onReady fires when the session has no requests left to process. After
        // captureStillPicture has stopped the repeating request, that is the point to send the
        // still; the flag keeps other onReady calls from shooting.
        override fun onReady(session: CameraCaptureSession) {
            if (stillCapturePending) {
                startStillCapture()
                stillCapturePending = false
            }
            listener?.onCameraReadyForCapture()
        }
    }

    /**
     * A resolution change also restarts the camera through the listener. Fps, lens and invert
     * changes only re-pick the video recorder.
     */
    private val actionCameraConsumer = Consumer<CameraSettingsEvent> {
        when (it.type) {
            CameraSettingsEventType.SETTING_CHANGE_VIDEO_RESOLUTION -> onVideoResolutionChange()

            CameraSettingsEventType.SETTING_CHANGE_FPS -> updateVideoRecordingMode()

            CameraSettingsEventType.SETTING_CHANGE_LENS -> updateVideoRecordingMode()

            CameraSettingsEventType.SETTING_CHANGE_INVERT -> updateVideoRecordingMode()

            else -> {
                //Nothing to do there
            }
        }
    }

    /**
     * Continues camera opening once capabilities are known. Any failure is reported to the
     * listener as fatal instead of reaching the use case.
     */
    private val cameraCapabilitiesConsumer = Consumer<CameraSettings> {
        try {
            onDeviceCameraCapabilitiesEstablished(it)
        } catch (e: Exception) {
            Logger.debug(javaClass.simpleName, "Failed to continue opening  camera after device cameracapabilities were established", e)
            listener?.onOpeningCameraFatalError(e)
        }
    }

    /**
     * Null when no device is open.
     */
    private fun createVideoCaptureRequest(): CaptureRequest.Builder? {
        return cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
    }

    /**
     * Read from the current settings on each access, so it follows lens changes.
     */
    private val cameraId: String
        get() = getCameraSettingsUseCase.currentSettings().currentCamera().cameraId

    private fun injectVideoRecorder() {
        genericPurposeVideoRecorder.deviceCameraManager = this
    }

    /**
     * True only when both a listener and its background handler exist; the handler is what
     * receives the open-camera callbacks.
     */
    private fun isDeviceReadyToOpenCamera(): Boolean {
        if (listener != null) {
            if (listener!!.backgroundHandler() != null) {
                return true
            }
        }
        return false
    }

    /**
     * Throws when the current settings have no device, so determineCameras must have configured
     * one before a photo sequence runs.
     */
    private val isLegacyLocked: Boolean
        get() = getCameraSettingsUseCase.currentSettings().device?.isLegacyLocked!!

    private fun isPreviewState() = State.STATE_PREVIEW == state

    private fun isVideo() = getCameraSettingsUseCase.currentSettings().isVideoMode

    private fun onVideoResolutionChange() {
        updateVideoRecordingMode()
        listener?.restartCamera()
    }

    /**
     * Opening waits for the listener's preview. The callback gets the preview width and height as
     * a pair and passes them to openCamera(width, height).
     */
    private fun openCamera() = listener?.onPreviewReady {
        openCamera(it.first, it.second)
    }

    /**
     * Starts the clock for hitTimeoutLocked; it is called when the lock sequence begins in
     * takeSinglePhoto.
     */
    private fun startTimerLocked() {
        captureTimer = SystemClock.elapsedRealtime()
    }

    /**
     * Stops the active recorder when recording and starts it otherwise. Which recorder is active
     * comes from updateVideoRecordingMode.
     */
    internal fun takeVideo() {
        if (getCameraSettingsUseCase.currentSettings().isRecording) {
            videoRecorder.stopRecording()
        } else {
            videoRecorder.startRecording()
        }
    }

    fun isAnamorphic(): Boolean = getCameraSettingsUseCase.currentSettings().isAnamorphic

    val isFlashOn: Boolean
        get() = flashMode == 1

    val isFlashOnOrAuto: Boolean
        get() = flashMode != 0

    fun isHighSpeedRecordingMode() = getCameraSettingsUseCase.currentSettings().isHighSpeedRecordingVideoMode

    /**
     * True from takeHdrEnhancedPhoto until enhancedCaptureTaken has counted the pair down to zero.
     */
    fun isProcessingHdrEnhanced() = pendingEnhancingCaptures > 0

    fun isProcessingHdrPlus() = isProcessingHdrEnhanced()

    fun isRecording(): Boolean = getCameraSettingsUseCase.currentSettings().isRecording

    /**
     * True once a preview builder exists, which happens when a photo session is requested or
     * videoMode runs.
     */
    fun isRequestCapable() = previewRequestBuilder != null

    fun onPreparingToRecord() {
        getCameraSettingsUseCase.currentSettings().setPreparingToRecord(true)
    }

    /**
     * Clears the recording start time set by onVideoRecordingStarted and the preparing flag set by
     * onPreparingToRecord.
     */
    fun onRecordingFinished() {
        getCameraSettingsUseCase.currentSettings().setRecordingStarted(null)
        getCameraSettingsUseCase.currentSettings().setPreparingToRecord(false)
    }

    /**
     * Settings are read on the caller's thread, but the shot runs on AsyncTask.SERIAL_EXECUTOR, so
     * rapid requests run one after another in order. Video mode toggles recording; photo mode
     * takes a picture with those settings.
     */
    fun onShootRequested() {
        getCameraSettingsUseCase.currentSettings().let {
            AsyncTask.SERIAL_EXECUTOR.execute {
                if (it.isVideoMode) takeVideo() else takePhoto(it)
            }
        }
    }

    fun takePicture() = onShootRequested()

    fun onVideoRecordingStarted() {
        getCameraSettingsUseCase.currentSettings().setRecordingStarted(Date())
        listener?.onVideoRecordingStarted()
    }

    fun previewSize(): Size? {
        return getCameraSettingsUseCase.currentSettings().currentPreviewSize()
    }

    /**
     * Releases both recorders, not only the active one.
     */
    fun releaseVideoResources() {
        Logger.debug(javaClass.simpleName, "Releasing Video Recorder s resources..")
        glVideoRecorder.release()
        genericPurposeVideoRecorder.release()
    }

    /**
     * Returns 0 when no listener is attached.
     */
    fun rotationHint(): Int {
        return listener?.rotationDegrees ?: 0
    }

    /**
     * Only affects the next updatePreviewSize call, which is made while the camera opens.
     */
    fun selectCameraMode() {
        mAspectRatio = if (getCameraSettingsUseCase.currentSettings().isPhotoMode) AspectRatioGalleryFormat.PHOTO_ASPECT_RATIO
        else AspectRatioGalleryFormat.VIDEO_ASPECT_RATIO
    }

    /**
     * Throws until setupCameraOutputs has stored cameraCharacteristics.
     */
    fun sensorOrientation(): Int {
        //Value can be: 0, 90, 180, 270
        return cameraCharacteristics?.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
    }

    /**
     * Errors thrown synchronously from onCameraStart or the open path are wrapped in
     * CameraNotReadyException. Failures in the later asynchronous callbacks go to the listener's
     * error methods instead.
     */
    fun start() {
        try {
            listener?.onCameraStart()
            openCamera()
        } catch (e: Exception) {
            Logger.debug(javaClass.simpleName, "Failed to start camera: ", e)
            throw CameraNotReadyException(e)
        }
    }

    /**
     * Builds one still request and sends it on the current session. Its result goes to the
     * listener's captureSavingCallback, not to captureCallback, so the still-sequence states are
     * not touched. Any exception, including one from a missing device, is printed and swallowed.
     */
    fun startStillCapture() {
        Logger.debug("startStillCapture() - enter")
        try {
            Logger.debug(javaClass.simpleName, "Capture picture called")
            val captureBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            // ZSL follows hdrForCapture from the last shot. The manual preview controls are copied
            // next, so the still matches what the preview showed.
            hdrMode(captureBuilder)
            for (surface in listener?.captureSavingTargets()!!) {
                captureBuilder.addTarget(surface)
            }

            //Copy manual controls from preview session
            setupWithPreviewSettings(captureBuilder)

            val rotation = listener?.rotationDegrees
            Logger.debug(javaClass.simpleName, "Still Picture orientation: $rotation")
            // Rotation and location are taken from the listener at the moment of the shot.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, rotation)

            //Reuse the latest location we have
            captureBuilder.set(CaptureRequest.JPEG_GPS_LOCATION, listener?.gatherLastKnownLocation())
            Logger.debug(javaClass.simpleName, String.format("JPEG Metadata: location: %s", listener?.gatherLastKnownLocation()))
            Logger.debug(javaClass.simpleName, String.format("JPEG Metadata: orientation: %s", rotation))

            captureBuilder.setTag(requestCounter.getAndIncrement())
            val request = captureBuilder.build()
            listener?.onStartingStillCapture(cameraCharacteristics, request)
            // The listener sees the built request in onStartingStillCapture before it is sent.
            session!!.capture(request, listener?.captureSavingCallback, listener?.backgroundHandler())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Logger.debug("startStillCapture() - exit")
    }

    /**
     * The close event is scheduled and recording stops first. Then the open/close permit is taken,
     * so an opening in flight finishes before the session and device are closed. Exceptions are
     * logged and not thrown.
     */
    fun stop() {
        try {
            Logger.debug(javaClass.simpleName, "Camera Stop requested")
            actionCameraUseCase.scheduleCameraSettingsUpdate(CameraSettingsEvent(CameraSettingsEventType.CAMERA_CLOSE))
            videoRecorder.stopRecording()
            cameraOpenCloseLock.acquire() //Wait for any device operation to finish
            // closePreviewSession closes whichever session the session getter returns, the video
            // one first, and clears both fields.
            if (cameraPreviewCaptureSession != null) closePreviewSession()
            if (cameraDevice != null) {
                try {
                    cameraDevice?.close()
                } catch (e: Exception) {
                    Logger.error(javaClass.simpleName, "Failed to close device: ", e)
                }
                cameraDevice = null
            }
            // Drops any queued shots, so a later reopen does not fire them.
            synchronized(cameraStateLock) {
                pendingUserCaptures = 0
                state = State.STATE_CLOSED
            }
            listener?.onCameraStop()
            // Returns the permit so the next opening can take it.
            cameraOpenCloseLock.release()
        } catch (e: Exception) {
            Logger.debug(javaClass.simpleName, "Failed to close camera: ", e)
        }
    }

    /**
     * Sends a still directly on the current session with ZSL on. It skips the focus and exposure
     * sequence and does not stop the repeating request.
     */
    fun takeEnhancedPicture() {
        Logger.debug("takeEnhancedPicture() - enter")
        hdrForCapture = true
        startStillCapture()
        Logger.debug("takeEnhancedPicture() - exit")
    }

    /**
     * Only acts in video mode. The GL recorder is picked when the listener asks for live
     * desqueeze, the generic one otherwise. The listener is told only when the class actually
     * changes, compared by simple name.
     */
    fun updateVideoRecordingMode() {
        if (isVideo()) {
            val previousRecorder = videoRecorder
            videoRecorder = if (listener?.shouldLiveDesqueeze() == true) glVideoRecorder else genericPurposeVideoRecorder
            Logger.debug(javaClass.simpleName, "Video Recorder is now ${videoRecorder.javaClass.simpleName}")
            if (previousRecorder.javaClass.simpleName != videoRecorder.javaClass.simpleName) {
                listener?.onVideoRecorderChange()
            }
        }
    }

    /**
     * The resolution requested from the settings depends on whether the GL recorder is active.
     */
    fun videoDesiredSize(): Size = getCameraSettingsUseCase.currentSettings().videoResolution(true, videoRecorder is GlVideoRecorder)

    /**
     * FPS settings are applied to the builder first. A constrained high-speed session needs its
     * request list from createHighSpeedRequestList and a repeating burst; any other session
     * repeats the single request. With useListener false, results bypass captureCallback, so
     * neither the still sequence nor hardware settings are processed.
     */
    fun startRepeatingCaptures(useListener: Boolean = true) {
        requestFPSUpdate()
        val previewRequest = previewRequestBuilder!!.build()
        logCaptureSetup("Starting capture repetition with: ", previewRequest)
        if (session!! is CameraConstrainedHighSpeedCaptureSession) {
            session!!.setRepeatingBurst(createRequestsList(previewRequest),
                    if (useListener) captureCallback else null, listener?.backgroundHandler())
        } else {
            session!!.setRepeatingRequest(previewRequest,
                    if (useListener) captureCallback else null, listener?.backgroundHandler())
        }
    }

    /**
     * One-off counterpart of startRepeatingCaptures, with the same high-speed handling and the
     * same meaning of useListener.
     */
    fun startSingleCapture(useListener: Boolean = true) {
        if (session!! is CameraConstrainedHighSpeedCaptureSession) {
            session!!.captureBurst(createRequestsList(previewRequestBuilder!!.build()),
                    if (useListener) captureCallback else null, listener?.backgroundHandler())
        } else {
            session!!.capture(previewRequestBuilder!!.build(),
                    if (useListener) captureCallback else null, listener?.backgroundHandler())
        }
    }

    /**
     * The video recorder's session wins when it has one. Otherwise this is the preview session,
     * which is null before onConfigured and after a close.
     */
    val session: CameraCaptureSession?
        get() = if (videoRecorder.videoSession == null) cameraPreviewCaptureSession else videoRecorder.videoSession

    fun hasDeterminedPreviewSize(): Boolean = previewSize() != null

    /**
     * True once more than 1000 ms have passed since startTimerLocked. With the timer started at
     * 5000, a result at 6000 gives false and one at 6001 gives true.
     */
    fun hitTimeoutLocked(): Boolean = SystemClock.elapsedRealtime() - captureTimer > 1000L

    /**
     * Must run before start(), because the capabilities consumer registered here is what continues
     * camera opening after setupCameraOutputs.
     */
    fun init() {
        injectVideoRecorder()
        actionCameraUseCase.register(actionCameraConsumer)
        cameraCapabilitiesUseCase.register(cameraCapabilitiesConsumer)
    }

    fun initialize() = init()

    /**
     * CONTROL_ENABLE_ZSL exists from API 26, so on older devices the still is sent without it.
     */
    @SuppressLint("NewApi")
    private fun hdrMode(captureBuilder: CaptureRequest.Builder) {
        if (DeviceUtils.isAtLeastApi(Build.VERSION_CODES.O)) {
            captureBuilder.set(CaptureRequest.CONTROL_ENABLE_ZSL, hdrForCapture)
            Logger.debug(javaClass.simpleName, "Zero Shutter Lag mode for this picture: $hdrForCapture")
        }
    }

    /**
     * This continues only when the selected camera faces the way the settings say and it has a
     * stream configuration map. A legacy hardware level throws on purpose, and the catch sends
     * that to handleCameraInitError. On success, the camera settings from the capabilities use
     * case are handled by cameraCapabilitiesConsumer, which init() subscribes.
     */
    private fun setupCameraOutputs(width: Int, height: Int) {
        // The listener is told first; then the camera from the current settings is checked.
        listener?.onCameraOpening(width, height)
        try {
            val facing = if (getCameraSettingsUseCase.currentSettings().isUsingBackCamera) CameraCharacteristics.LENS_FACING_BACK
            else CameraCharacteristics.LENS_FACING_FRONT
            val characteristics = getCameraSettingsUseCase.currentSettings().currentCamera().characteristics
            val lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING)
            if (lensFacing == facing) {
                if (characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) == null) {
                    Logger.error(javaClass.simpleName, "Aborting setup camera outputs: map is null")
                    return
                }
                if (isCameraLegacy(characteristics)) {
                    throw NullPointerException("Abort: This device does not support Camera 2 API at the minimum level (>= LIMITED)")
                }
                // Stored here so that onDeviceCameraCapabilitiesEstablished, sensorOrientation and
                // the still requests all read the same characteristics.
                cameraCharacteristics = characteristics
                cameraCapabilitiesUseCase.execute(CameraCapabilitiesUseCase.Params(characteristics))
                return
            }
            // A facing mismatch only logs, and opening stops here without an error callback.
            Logger.warn(javaClass.simpleName, "Aborting setup camera outputs: incorrect facing ${lensFacing!!}")
        } catch (e: Throwable) {
            listener?.handleCameraInitError(e)
        }
    }

    /**
     * The preview builder targets only manualSettingsTargets, while the session is configured with
     * outputTargets. Each manual target must therefore also be an output, because a request may
     * only target surfaces of its session. No request is sent here; the session result arrives in
     * sessionStateCallback.
     */
    private fun createCameraSessionForPhoto(cameraDevice: CameraDevice?) {
        val manualSettingsTargets = listener?.manualSettingsTargets()!!
        val outputTargets = listener?.outputTargets()!!
        Logger.verbose(javaClass.simpleName, "Manual Settings Targets configured: " + manualSettingsTargets.toTypedArray().contentToString())
        Logger.verbose(javaClass.simpleName, "Output Targets configured: " + outputTargets.toTypedArray().contentToString())
        previewRequestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        for (surface in manualSettingsTargets) {
            previewRequestBuilder!!.addTarget(surface)
        }
        cameraDevice.createCaptureSession(outputTargets, sessionStateCallback, listener?.backgroundHandler())
    }

    /**
     * The cast assumes a constrained high-speed session; callers check for one first.
     */
    private fun createRequestsList(previewRequest: CaptureRequest): List<CaptureRequest> {
        return (session!! as CameraConstrainedHighSpeedCaptureSession).createHighSpeedRequestList(previewRequest)
    }

    fun fpsRanges(): Array<out Range<Int>>? = getCameraSettingsUseCase.currentSettings().fpsRanges()

    /**
     * Updates each last-known value only for keys present in the result, then forwards the whole
     * event. A null result does nothing, and nothing is forwarded.
     */
    fun onCaptureResult(settingsChangedByHardware: SettingChangedByHardware) {
        settingsChangedByHardware.result?.let { result ->
            result.get(CaptureResult.SENSOR_SENSITIVITY)?.let { lastKnownISO = it }
            result.get(CaptureResult.SENSOR_EXPOSURE_TIME)?.let { lastKnownShutterSpeed = it }
            result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION)?.let { lastKnownExposure = it }
            result.get(CaptureResult.COLOR_CORRECTION_GAINS)?.let { lastKnownRggbVector = it }
            captureTakenUseCase.execute(settingsChangedByHardware)
        }
    }

    /**
     * Runs on the serial executor via takePhoto. The shot counter is raised before the state
     * check. A request made while a lock sequence runs is then picked up when that sequence's
     * shootPicture counts down the pending shots.
     */
    private fun takeSinglePhoto(cameraSettings: CameraSettings) {
        Logger.debug("takeSinglePhoto() - enter")
        listener?.onPhotoShootageStart()
        synchronized(cameraStateLock) {
            saveRawCapture = cameraSettings.isRawMode
            hdrForCapture = cameraSettings.isHDRMode
            Logger.debug(javaClass.simpleName, "Save RAW for capture: $saveRawCapture")
            Logger.debug(javaClass.simpleName, "HDR+ Mode for capture: $hdrForCapture")
            pendingUserCaptures++
            if (!isPreviewState()) {
                Logger.warn(javaClass.simpleName, "WARNING: Tried to take a photo while on Preview State, aborting..")
                return
            }
            try {
                Logger.debug(javaClass.simpleName, String.format(
                        "Photo config | flash supported: %s, flash on: %s, auto-focus: %s, auto-exposure: %s",
                        listener?.isFlashSupported, isFlashOnOrAuto, listener?.isAutoFocus,
                        listener?.isAutoExposureOn(previewRequestBuilder!!)))
                // When a pre-capture sequence is needed, the AF trigger is set, plus the AE
                // trigger unless the device is legacy-locked. The state becomes STATE_LOCKING with
                // the timer started, and one capture is sent through captureCallback; its results
                // drive processResult until the still is shot.
                if (listener?.needsPrecaptureSequence()!!) {
                    Logger.info(javaClass.simpleName, "takePicture pre-capture sequence needed first")
                    previewRequestBuilder!!.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START)
                    if (!isLegacyLocked) {
                        previewRequestBuilder!!.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START)
                    }
                    state = State.STATE_LOCKING
                    startTimerLocked()
                    val request = previewRequestBuilder!!.build()
                    logCaptureSetup("take picture with: ", request)
                    cameraPreviewCaptureSession!!.capture(request, captureCallback, listener?.backgroundHandler())
                } else {
                    Logger.info(javaClass.simpleName, "takePicture no need to wait, shoot photo")
                    Logger.debug(javaClass.simpleName, "Capturing still picture straight")
                    // Without the sequence, the still goes out at once through captureStillPicture
                    // and onReady.
                    captureStillPicture()
                }
            } catch (e: CameraAccessException) {
                Log.e(javaClass.simpleName, "Failed to access camera when taking single photo", e)
            }
        }
        Logger.debug("takeSinglePhoto() - exit")
    }

    /**
     * On both the photo and the video path, the permit taken before openCamera is returned once
     * session creation has been requested. CameraAccess, null and no-context errors return it too
     * and are reported as recoverable. Any other Throwable goes through releaseAndRetry.
     */
    fun createCameraPreviewSession(cameraDevice: CameraDevice? = this.cameraDevice) {
        try {
            Logger.debug(javaClass.simpleName, "Video Recorder: Create camera preview session")
            // Each video session is built for the recorder the listener asks for now (the mode, the
            // lens or the live-desqueeze preference may have changed since the last one)
            updateVideoRecordingMode()
            // Photo mode builds the session here, while video mode hands the listener's recording
            // surface to the active recorder. Either way the permit is returned as soon as
            // creation is requested, before onConfigured.
            if (!isVideo()) {
                createCameraSessionForPhoto(cameraDevice)
                cameraOpenCloseLock.release()
                return
            }
            createCameraSessionForVideo(listener!!.attachRecordingSurface(), cameraDevice)
            cameraOpenCloseLock.release()
        } catch (e: CameraAccessException) {
            Logger.debug(javaClass.simpleName, "Camera Access Error:", e)
            cameraOpenCloseLock.release()
            listener?.onRecoverableError(e)
        } catch (e: NullPointerException) {
            Logger.debug(javaClass.simpleName, "Something is null creating the camera session!", e)
            cameraOpenCloseLock.release()
            listener?.onRecoverableError(e)
        } catch (e: AppView.NoContextException) {
            Logger.debug(javaClass.simpleName, "Context is not ready yet, retry: ", e)
            cameraOpenCloseLock.release()
            listener?.onRecoverableError(e)
        } catch (e: Throwable) {
            Logger.debug(javaClass.simpleName, "Camera2API illegal state: Is the camera device closed..?", e)
            // Any other error swaps in a fresh semaphore through releaseAndRetry instead of
            // releasing the current one directly.
            releaseAndRetry(e)
        }
    }

    /**
     * Only one enhanced pair runs at a time. The counter is set to 2 and one photo is taken; a
     * request made while a pair is running is dropped. The start event is scheduled in both cases.
     */
    private fun takeHdrEnhancedPhoto(cameraSettings: CameraSettings) {
        Logger.debug("takeHdrEnhancedPhoto() - enter")
        if (pendingEnhancingCaptures == 0) {
            pendingEnhancingCaptures = 2
            takeSinglePhoto(cameraSettings)
        } else {
            Logger.debug(javaClass.simpleName, "Blocking enhancing captures request cause there is one in progress.")
        }
        actionCameraUseCase.scheduleCameraSettingsUpdate(CameraSettingsEvent(CameraSettingsEventType.HDR_PLUS_ENHANCED_SHOOTING_START))
        Logger.debug("takeHdrEnhancedPhoto() - exit")
    }

    /**
     * Builds the camera list from CameraManager, keeping a camera only if it offers MediaRecorder
     * and SurfaceTexture output sizes and is not monochrome. With extra front cameras and no
     * support for all of them, front cameras F1 to F4 in cameraIdList order keep only F2 and F3.
     * The list goes into the current settings and the settings use case runs. Access errors are
     * only logged.
     */
    fun determineCameras() {
        try {
            val cameras = ArrayList<Camera>()
            var firstFrontal = true
            for (cameraId in cameraManagerService.cameraIdList) {
                val cameraCharacteristics = cameraManagerService.getCameraCharacteristics(cameraId)
                val map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                val camera = Camera(cameraId, cameraCharacteristics,
                        cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT)
                val videoSizes = map?.getOutputSizes(MediaRecorder::class.java) ?: arrayOf()
                val previewSizes = map?.getOutputSizes(SurfaceTexture::class.java) ?: arrayOf()
                if (!videoSizes.isNullOrEmpty() && !previewSizes.isNullOrEmpty() && !camera.isMonochrome) {
                    if (DeviceUtils.hasExtraFrontCameras() && !DeviceUtils.supportsAllFrontCameras()) {
                        // The first front camera is skipped and at most two front cameras are kept
                        if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT) {
                            cameras.add(camera)
                        } else if (firstFrontal) {
                            firstFrontal = false
                        } else if (cameras.filter { it.frontal }.size < 2) {
                            cameras.add(camera)
                        }
                    } else {
                        cameras.add(camera)
                    }
                }
            }
            Logger.debug(javaClass.simpleName, "Detected ${cameras.size} cameras.")
            Logger.debug(javaClass.simpleName, cameras.toString())
            getCameraSettingsUseCase.currentSettings().configureDevice(Device(cameras))
            getCameraSettingsUseCase.execute(null)
        } catch (e: CameraAccessException) {
            Logger.debug(javaClass.simpleName, "Cannot access cameras", e)
        }
    }

    fun currentFpsRate() = getCameraSettingsUseCase.currentSettings().fpsMode.fps

    /**
     * Releases the current semaphore on a separate thread, then points the field at a new
     * one-permit semaphore, so later acquire and release calls use the new one. The listener is
     * then told the error is recoverable. A failure here is logged to Crashlytics and reported as
     * fatal.
     */
    private fun releaseAndRetry(e: Throwable) {
        try {
            thread {
                cameraOpenCloseLock.release()
            }
            cameraOpenCloseLock = Semaphore(1)
            listener?.onRecoverableError(e)
        } catch (e2: Exception) {
            Crashlytics.logException(e2)
            Logger.debug(javaClass.simpleName, "Failed to recover from camera2api fatal error", e2)
            listener?.onOpeningCameraFatalError(e2)
        }
    }

    /**
     * Does nothing without a device. Otherwise the recorder gets the listener's surface and both
     * target lists and builds its own session.
     */
    private fun createCameraSessionForVideo(surfaceView: SurfaceView?, cameraDevice: CameraDevice?) {
        if (cameraDevice != null) {
            Logger.debug(javaClass.simpleName, "Video - creating session with " + videoRecorder.javaClass.simpleName)
            videoRecorder.createCameraSessionForVideo(surfaceView, cameraDevice, listener?.manualSettingsTargets()!!, listener?.outputTargets()!!)
        }
    }

    /**
     * First step after the preview is ready. The size is kept because opening goes on
     * asynchronously, after the capabilities use case answers.
     */
    private fun openCamera(width: Int, height: Int) {
        Logger.debug(javaClass.simpleName, "Preview Ready: Opening Camera with preview size ($width, $height)..")
        lastWidth = width
        lastHeight = height
        setupCameraOutputs(width, height)
    }

    /**
     * Works out the preview size from the display rotation and sensor orientation and sizes the
     * listener's texture view. It then takes the open/close permit and opens the camera. Nothing
     * happens when no background handler exists.
     */
    @SuppressLint("MissingPermission")
    private fun onDeviceCameraCapabilitiesEstablished(cameraSettings: CameraSettings) {
        if (isDeviceReadyToOpenCamera()) {
            val displayRotation = listener?.calculateRotation()
            val sensorOrientation = cameraCharacteristics!!.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
            // Width and height are swapped when the sensor and display are a quarter turn apart.
            // Display ROTATION_0 with sensor 90 swaps; ROTATION_90 with sensor 90 does not. An
            // unknown rotation, including one from a missing listener, counts as not swapped.
            val swappedDimensions = when (displayRotation) {
                Surface.ROTATION_0, Surface.ROTATION_180 -> sensorOrientation == 90 || sensorOrientation == 270
                Surface.ROTATION_90, Surface.ROTATION_270 -> sensorOrientation == 0 || sensorOrientation == 180
                else -> {
                    Logger.error(javaClass.simpleName, "Display rotation is invalid: $displayRotation")
                    false
                }
            }

            val displaySize = Point()
            listener?.displaySize(displaySize)
            var rotatedPreviewWidth = lastWidth
            var rotatedPreviewHeight = lastHeight
            var maxPreviewWidth = displaySize.x
            var maxPreviewHeight = displaySize.y
            // With swapped dimensions, a 1080 by 1920 preview becomes a 1920 by 1080 request, and
            // the limits become display height by display width. In video mode the height limit is
            // the video resolution's height, when one is set.
            if (swappedDimensions) {
                maxPreviewHeight = if (isVideo()) {
                    getCameraSettingsUseCase.currentSettings().videoResolution?.height ?: displaySize.x
                } else {
                    displaySize.x
                }
                rotatedPreviewWidth = lastHeight
                rotatedPreviewHeight = lastWidth
                maxPreviewWidth = displaySize.y
            }

            // The settings choose and store the preview size, and previewSize() reads that stored
            // value below.
            val size = getCameraSettingsUseCase.currentSettings().updatePreviewSize(this.mAspectRatio,
                    rotatedPreviewWidth, rotatedPreviewHeight, maxPreviewWidth, maxPreviewHeight)
            Logger.debug(javaClass.simpleName, "Preview size: (${size.width}, ${size.height}) and Video size: (" +
                    "${getCameraSettingsUseCase.currentSettings().videoResolution?.width}, " +
                    "${getCameraSettingsUseCase.currentSettings().videoResolution?.height})")

            synchronized(cameraStateLock) {
                listener?.onCameraSelected(this.cameraCharacteristics)
            }

            // Outside landscape the texture view gets the height first, so a 1920 by 1080 preview
            // is shown 1080 wide and 1920 high.
            val orientation = listener?.rotation
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                listener?.updateTextureViewSize(previewSize()!!.height, previewSize()!!.width)
            } else {
                listener?.updateTextureViewSize(previewSize()!!.width, previewSize()!!.height)
            }
            listener?.onPreviewSizeDetermined(size, orientation == Configuration.ORIENTATION_LANDSCAPE, cameraSettings.isUsingFrontCamera)
            listener?.cropRegion = CameraUtils.getCropRegion(cameraCharacteristics!!, 1f)

            Logger.info(javaClass.simpleName, "Camera id: ${getCameraSettingsUseCase.currentSettings().currentCamera().cameraId}, " +
                    "isFlashSupported: ${listener?.isFlashSupported}")

            var locked = false
            try {
                Logger.debug(javaClass.simpleName, "Acquiring camera lock..")
                // Waits up to 2.5 seconds for the permit. On timeout the RuntimeException is
                // caught below as fatal, and nothing is released because the permit was never
                // taken.
                if (!cameraOpenCloseLock.tryAcquire(2500L, TimeUnit.MILLISECONDS)) {
                    throw RuntimeException("Time out waiting to lock camera opening.")
                }
                locked = true
                var openingCameraId: String? = null
                var backgroundHandler: Handler? = null
                // The camera id and the handler are read together under cameraStateLock.
                synchronized(cameraStateLock) {
                    openingCameraId = cameraId
                    backgroundHandler = listener?.backgroundHandler()
                }
                // Sleeps 500 ms on this thread before opening.
                deviceSpecificWaitForSessionCleanup()
                Logger.debug(javaClass.simpleName, "Opening Camera - id: $openingCameraId")
                // On success the permit stays taken, and cameraOpeningStateCallback gives it back.
                cameraManagerService.openCamera(openingCameraId ?: "0", cameraOpeningStateCallback, backgroundHandler)
            } catch (e: IllegalArgumentException) {
                if (locked) cameraOpenCloseLock.release()
                listener?.onRecoverableError(e)
            } catch (e: Exception) {
                if (locked) cameraOpenCloseLock.release()
                listener?.onOpeningCameraFatalError(e)
            }
        } else {
            Logger.warn(javaClass.simpleName, "Attempted to open camera but handler is dead")
        }
    }

    /**
     * HDR-enhanced mode starts a two-shot pair; other modes take one photo. Any exception asks the
     * listener to recover.
     */
    internal fun takePhoto(cameraSettings: CameraSettings) {
        Logger.debug("takePhoto() - enter")
        try {
            if (cameraSettings.isHDREnhancedMode) {
                takeHdrEnhancedPhoto(cameraSettings)
            } else {
                takeSinglePhoto(cameraSettings)
            }
        } catch (e: Exception) {
            Logger.debug(javaClass.simpleName, "Failed to take picture. Restart camera", e)
            listener?.onRecoverableError(e)
        }
        Logger.debug("takePhoto() - exit")
    }

    /**
     * Called as each enhanced shot completes, using a postfix decrement. 2 becomes 1 and schedules
     * the next HDR_PLUS_ENHANCED_SHOOT; 1 becomes 0 and ends the pair; a call at 0 gives -1, which
     * is clamped back to 0.
     */
    fun enhancedCaptureTaken() {
        val previousPending = pendingEnhancingCaptures--
        Logger.debug("enhancedCaptureTaken() called - pendingEnhancingCaptures: $previousPending -> $pendingEnhancingCaptures")
        if (pendingEnhancingCaptures <= 0) {
            pendingEnhancingCaptures = 0
        } else {
            actionCameraUseCase.scheduleCameraSettingsUpdate(CameraSettingsEvent(CameraSettingsEventType.HDR_PLUS_ENHANCED_SHOOT))
        }
    }

    /**
     * Blocks the calling thread for delay milliseconds; an interruption is only logged.
     */
    private fun deviceSpecificWaitForSessionCleanup(delay: Long = 500L) {
        try {
            Thread.sleep(delay)
        } catch (e: Exception) {
            Logger.debug(javaClass.simpleName, "Failed to wait specific devices session cleanup", e)
        }
    }

    /**
     * Only the LEGACY hardware level counts; LIMITED and higher levels pass.
     */
    private fun isCameraLegacy(characteristics: CameraCharacteristics): Boolean {
        return characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) ==
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
    }

    /**
     * The default argument is evaluated before the fields are cleared, so it is the session in
     * use. Closing runs on its own thread so the caller does not wait for it, while the fields are
     * cleared at once.
     */
    private fun closePreviewSession(session: CameraCaptureSession? = this.session) {
        thread(name = "ClosePreviewSession") {
            session?.close()
        }
        cameraPreviewCaptureSession = null
        videoRecorder.videoSession = null
        Logger.debug(javaClass.simpleName, "Camera preview session closed.")
    }

    /**
     * Logs the main 3A, stabilization and timing keys of a built request. VIDEO_FRAME_DURATION
     * prints 1e9 divided by SENSOR_FRAME_DURATION in nanoseconds, so 33,333,333 prints 30. An
     * unset key divides by 1 and prints 1000000000.
     */
    private fun logCaptureSetup(introMessage: String, request: CaptureRequest) {
        val message = "$introMessage\n" +
                String.format("flashMode=%s\n", request.get(CaptureRequest.FLASH_MODE)) +
                String.format("AE=%s\n", request.get(CaptureRequest.CONTROL_AE_MODE)) +
                String.format("AF=%s\n", request.get(CaptureRequest.CONTROL_AF_MODE)) +
                String.format("AWB=%s\n", request.get(CaptureRequest.CONTROL_AWB_MODE)) +
                String.format("AWB_LOCK=%s\n", request.get(CaptureRequest.CONTROL_AWB_LOCK)) +
                String.format("AE_LOCK=%s\n", request.get(CaptureRequest.CONTROL_AE_LOCK)) +
                String.format("BLACK_LEVEL_LOCK=%s\n", request.get(CaptureRequest.BLACK_LEVEL_LOCK)) +
                String.format("CONTROL_MODE_SWITCH=%s\n", request.get(CaptureRequest.CONTROL_MODE)) +
                String.format("LENS_STABILIZATION=%s\n", request.get(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE)) +
                String.format("VIDEO_STABILIZATION=%s\n", request.get(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE)) +
                String.format("VIDEO_AUTO_FPS_RANGE=(%s,%s)\n",
                        request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE)?.lower,
                        request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE)?.upper) +
                String.format("VIDEO_FRAME_DURATION=%s\n",
                        (1000000000L / (request.get(CaptureRequest.SENSOR_FRAME_DURATION)?.toFloat() ?: 1.0f)).toLong())
        Logger.debug(javaClass.simpleName, message)
    }

    /**
     * Same log for a builder, read before build, so the video builder can be logged as it is
     * handed on.
     */
    private fun logCaptureSetup(introMessage: String, request: CaptureRequest.Builder) {
        val message = "$introMessage\n" +
                String.format("flashMode=%s\n", request.get(CaptureRequest.FLASH_MODE)) +
                String.format("AE=%s\n", request.get(CaptureRequest.CONTROL_AE_MODE)) +
                String.format("AF=%s\n", request.get(CaptureRequest.CONTROL_AF_MODE)) +
                String.format("AWB=%s\n", request.get(CaptureRequest.CONTROL_AWB_MODE)) +
                String.format("AWB_LOCK=%s\n", request.get(CaptureRequest.CONTROL_AWB_LOCK)) +
                String.format("AE_LOCK=%s\n", request.get(CaptureRequest.CONTROL_AE_LOCK)) +
                String.format("BLACK_LEVEL_LOCK=%s\n", request.get(CaptureRequest.BLACK_LEVEL_LOCK)) +
                String.format("CONTROL_MODE_SWITCH=%s\n", request.get(CaptureRequest.CONTROL_MODE)) +
                String.format("LENS_STABILIZATION=%s\n", request.get(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE)) +
                String.format("VIDEO_STABILIZATION=%s\n", request.get(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE)) +
                String.format("VIDEO_AUTO_FPS_RANGE=(%s,%s)\n",
                        request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE)?.lower,
                        request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE)?.upper) +
                String.format("VIDEO_FRAME_DURATION=%s\n",
                        (1000000000L / (request.get(CaptureRequest.SENSOR_FRAME_DURATION)?.toFloat() ?: 1.0f)).toLong())
        Logger.debug(javaClass.simpleName, message)
    }

    /**
     * Returns at once without a device. Only CameraAccessException is caught here; other failures,
     * such as a missing preview session, reach the caller.
     */
    fun captureStillPicture() {
        Logger.debug("captureStillPicture() - enter")
        try {
            if (cameraDevice == null) {
                return
            }
            // Set before stopping: onReady may come on the session's thread before stopRepeating
            // returns. A stop that fails leaves no still pending.
            Logger.debug("Setting stillCapturePending to true")
            stillCapturePending = true
            runCatching { cameraPreviewCaptureSession!!.stopRepeating() }.onFailure { stillCapturePending = false }.getOrThrow()
        } catch (e: CameraAccessException) {
            Logger.error(javaClass.simpleName, "Capture Still Picture failed: ", e)
        }
        Logger.debug("captureStillPicture() - exit")
    }

    /**
     * The session in use is closed first, and FPS settings are applied to the builder. High-speed
     * recording mode creates a constrained high-speed session, other modes a normal one. With a
     * null device nothing new is created, though the old session is still closed.
     */
    fun startVideoCaptureSession(surfaces: List<Surface>, stateCallback: CameraCaptureSession.StateCallback = sessionStateCallback) {
        closePreviewSession()
        requestFPSUpdate()
        if (isHighSpeedRecordingMode()) {
            cameraDevice?.createConstrainedHighSpeedCaptureSession(surfaces, stateCallback, listener?.backgroundHandler())
        } else {
            cameraDevice?.createCaptureSession(surfaces, stateCallback, listener?.backgroundHandler())
        }
    }

    /**
     * Copies the manual control, exposure, focus, colour, crop and flash keys from the preview
     * builder, so a still or video request starts from what the user set. Nothing is copied when
     * there is no source builder.
     */
    private fun setupWithPreviewSettings(to: CaptureRequest.Builder, from: CaptureRequest.Builder? = previewRequestBuilder) {
        if (from != null) {
            to.set(CaptureRequest.CONTROL_MODE, from.get(CaptureRequest.CONTROL_MODE))
            to.set(CaptureRequest.CONTROL_AF_MODE, from.get(CaptureRequest.CONTROL_AF_MODE))
            to.set(CaptureRequest.CONTROL_AE_MODE, from.get(CaptureRequest.CONTROL_AE_MODE))
            to.set(CaptureRequest.LENS_FOCUS_DISTANCE, from.get(CaptureRequest.LENS_FOCUS_DISTANCE))
            to.set(CaptureRequest.SENSOR_EXPOSURE_TIME, from.get(CaptureRequest.SENSOR_EXPOSURE_TIME))
            to.set(CaptureRequest.SENSOR_SENSITIVITY, from.get(CaptureRequest.SENSOR_SENSITIVITY))
            to.set(CaptureRequest.SENSOR_FRAME_DURATION, from.get(CaptureRequest.SENSOR_FRAME_DURATION))
            to.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, from.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION))
            to.set(CaptureRequest.COLOR_CORRECTION_MODE, from.get(CaptureRequest.COLOR_CORRECTION_MODE))
            to.set(CaptureRequest.COLOR_CORRECTION_GAINS, from.get(CaptureRequest.COLOR_CORRECTION_GAINS))
            to.set(CaptureRequest.CONTROL_AWB_MODE, from.get(CaptureRequest.CONTROL_AWB_MODE))
            to.set(CaptureRequest.SCALER_CROP_REGION, from.get(CaptureRequest.SCALER_CROP_REGION))
            to.set(CaptureRequest.FLASH_MODE, from.get(CaptureRequest.FLASH_MODE))
        }
    }

    /**
     * The record-template builder, carrying the preview settings, becomes previewRequestBuilder.
     * Later FPS updates, repeating captures and still copies therefore use it, and it is then
     * handed to launchVideo. Throws when no device is open.
     */
    fun videoMode(launchVideo: (CaptureRequest.Builder) -> Unit) {
        val builder = createVideoCaptureRequest()!!
        setupWithPreviewSettings(builder)
        previewRequestBuilder = builder
        logCaptureSetup("take video with: ", previewRequestBuilder!!)
        launchVideo(previewRequestBuilder!!)
    }

    /**
     * The active recorder decides how the current fps mode is written into the builder.
     */
    fun requestFPSUpdate(previewRequestBuilder: CaptureRequest.Builder? = this.previewRequestBuilder) {
        videoRecorder.setupFPS(currentFpsRate(), previewRequestBuilder)
    }

    /**
     * LOW uses the formula in defaultBitrate, and any other option returns its fixed rate. If
     * reading the preferences fails, the formula is used.
     */
    override fun bitrate(width: Int, height: Int, fps: Int): Int {
        return try {
            val bitRateOption = userPreferencesRepository.userPreferences().bitRateOption
            when (bitRateOption) {
                UserPreferences.BITRATE.LOW -> defaultBitrate(fps, width, height)
                else -> bitRateOption.rate
            }
        } catch (e: Exception) {
            Logger.debug(javaClass.simpleName, "Failed to get bitrate, returning default", e)
            defaultBitrate(fps, width, height)
        }
    }

    /**
     * Multiplies fps by 0.25 and by the pixel count: 30 fps at 1920 by 1080 gives 30 × 0.25 × 1920
     * × 1080 = 15,552,000.
     */
    private fun defaultBitrate(fps: Int, width: Int, height: Int) =
            (fps * DEFAULT_BITRATE_COEFFICIENT * width * height).toInt()

    /**
     * Supplies surfaces, the background handler, rotation, display size and location, and receives
     * the lifecycle and error events of this class.
     */
    interface Listener {
        val captureSavingCallback: CameraCaptureSession.CaptureCallback
        var cropRegion: Rect?
        val isAutoFocus: Boolean
        val isFlashSupported: Boolean
        val rotation: Int
        var rotationDegrees: Int
        fun attachRecordingSurface(): SurfaceView?
        fun backgroundHandler(): Handler?
        fun calculateRotation(): Int
        fun captureSavingTargets(): List<Surface>
        fun displaySize(displaySize: Point)
        fun gatherLastKnownLocation(): Location?
        fun handleCameraInitError(e: Throwable)
        fun isAnamorphic(): Boolean
        fun isAutoExposureOn(previewRequestBuilder: CaptureRequest.Builder): Boolean
        fun isFrontFacingCamera(): Boolean
        fun isPhoto(): Boolean
        // Checked in onOpened; false leaves the device open without a session.
        fun isPreviewReady(): Boolean
        fun manualSettingsTargets(): List<Surface>
        // Decides in takeSinglePhoto between the focus and exposure sequence and an immediate
        // still.
        fun needsPrecaptureSequence(): Boolean
        fun onAudioRecordingStarting()
        fun onAudioRecordingStop()
        fun onCameraConfiguredFailed()
        fun onCameraConfiguredForCapture()
        fun onCameraOpening(width: Int, height: Int)
        fun onCameraReadyForCapture()
        fun onCameraSelected(characteristics: CameraCharacteristics?)
        fun onCameraStart()
        fun onCameraStop()
        fun onOpeningCameraError(errorCode: Int)
        fun onOpeningCameraFatalError(camera2ApiException: Throwable)
        fun onPhotoShootageStart() {}
        // Receives the preview width and height as a pair once the preview can be used;
        // openCamera() continues from there.
        fun onPreviewReady(callback: (Pair<Int, Int>) -> Unit)
        fun onPreviewSizeDetermined(previewSize: Size, landscape: Boolean, frontCamera: Boolean)
        fun onRecoverableError(e: Throwable)
        fun onRendererCreated() {}
        fun onStartingStillCapture(cameraCharacteristics: CameraCharacteristics?, request: CaptureRequest)
        fun onVideoError(e: Throwable)
        fun onVideoFileReady(outputFilePath: String, tempFilePath: String?)
        fun onVideoRecorderChange()
        fun onVideoRecordingStart()
        fun onVideoRecordingStarted()
        fun onVideoRecordingStop(outputFilePath: String, restartCamera: Boolean = true)
        fun onVideoSessionFailure()
        fun onVideoShootageStart(): Surface
        fun outputTargets(): List<Surface>
        fun recordingSurfaceTarget(): SurfaceView?
        fun restartCamera(delayed: Boolean = true)
        fun shouldLiveDesqueeze(): Boolean
        fun updateTextureViewSize(width: Int, height: Int)
        fun waveformSurface(): Surface?
    }

    /**
     * Values follow the open and capture flow: closed, opened, preview, then locking, pre-capture
     * and waiting-non-precapture during a still sequence, before returning to preview.
     */
    private object State {
        const val STATE_CLOSED = 0
        const val STATE_OPENED = 1
        /**
         * Capture state: Camera preview is active.
         */
        const val STATE_PREVIEW = 2
        /**
         * Capture state: Waiting for the focus to be locked.
         */
        const val STATE_LOCKING = 3
        /**
         * Capture state: Waiting for the exposure to be pre-captured.
         */
        const val STATE_PRE_CAPTURE = 4
        /**
         * Capture state: Waiting for the exposure state to be something other than pre-capture.
         */
        const val STATE_WAITING_NON_PRECAPTURE = 5
    }

    /**
     * Path helpers that map a JPEG path to a DNG path in the pictures directory.
     */
    companion object {
        private const val JPEG_EXTENSION = ".jpg"
        private const val DNG_EXTENSION = ".dng"
        private const val DEFAULT_BITRATE_COEFFICIENT = 0.25f

        /**
         * Keeps only the file name after the last slash, swaps .jpg or .JPG for .dng, and places
         * it under Moment in the pictures directory, so /a/b/IMG_1.JPG becomes
         * <pictures>/Moment/IMG_1.dng. A path without a slash is used whole, and every occurrence
         * of the extension in the name is replaced.
         */
        @JvmStatic
        fun getPicturesPath(jpegPath: String): String {
            val picturesDirectory = MediaProvider.getPicturesDirectory().absolutePath
            val fileName = jpegPath.substring(jpegPath.lastIndexOf("/") + 1, jpegPath.length)
            return "$picturesDirectory/Moment/" +
                    fileName.replace(JPEG_EXTENSION, DNG_EXTENSION)
                            .replace(JPEG_EXTENSION.toUpperCase(Locale.US), DNG_EXTENSION)
        }

        /**
         * Returns the same result as getPicturesPath.
         */
        @JvmStatic
        fun toCameraPath(jpegPath: String): String = getPicturesPath(jpegPath)
    }
}
