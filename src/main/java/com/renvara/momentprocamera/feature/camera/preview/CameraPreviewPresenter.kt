/*
 * Connects the camera manager to the viewfinder: it answers the manager's listener callbacks with
 * surfaces, orientation and settings, saves still captures as JPEG or DNG, and publishes camera
 * events with a snapshot of the current settings. registerUseCases makes the presenter the
 * manager's listener and subscribes to the settings bus. startCamera creates the background
 * thread, and onSurfaceTextureAvailable releases any preview request waiting for the texture.
 * onPreviewSizeDetermined sends frames through the RenderScript renderer, or straight into the
 * texture when that renderer cannot start. onCameraSelected creates the image readers;
 * onStartingStillCapture and the capture callback record the metadata that the reader listeners
 * then use on the background handler to write the files. The manual-control setters edit the
 * shared preview request builder and resend it through applyRequest. Restarts stop the camera on a
 * worker thread and start it again on the UI thread.
 */
package com.renvara.momentprocamera.feature.camera.preview

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.DngCreator
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.location.Location
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import android.view.SurfaceView
import androidx.exifinterface.media.ExifInterface
import app.render.histogram.BaseHistogramRenderer
import app.render.histogram.LuminocityHistogramRenderer
import app.render.histogram.RgbHistogramRenderer
import app.render.script.core.RenderScriptHelper
import com.renvara.base.utils.android.Logger
import com.renvara.base.utils.data.FilesUtil
import com.renvara.base.utils.data.KeyValueStringUtil
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.analytics.AnalyticsTracker
import com.renvara.momentprocamera.base.presentation.AppActivity
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager
import com.renvara.momentprocamera.business.helpers.DeviceRotationManager
import com.renvara.momentprocamera.business.helpers.LocationHelper
import com.renvara.momentprocamera.business.helpers.image.RenderScriptImageBlender
import com.renvara.momentprocamera.business.helpers.video.gl.preview.GlPreviewRenderer
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase
import com.renvara.momentprocamera.business.usecases.NextDualLensModeUseCase
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase
import com.renvara.momentprocamera.business.usecases.PhotoTakenUseCase
import com.renvara.momentprocamera.business.usecases.ResetSettingsUseCase
import com.renvara.momentprocamera.business.usecases.SetCameraSettingsUseCase
import com.renvara.momentprocamera.business.usecases.SwitchCameraModeUseCase
import com.renvara.momentprocamera.business.usecases.VideoTakenUseCase
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.data.domain.CameraSettingsEvent
import com.renvara.momentprocamera.data.domain.CameraSettingsEventType
import com.renvara.momentprocamera.data.domain.HistogramData
import com.renvara.momentprocamera.data.domain.media.Photo
import com.renvara.momentprocamera.data.domain.media.Video
import com.renvara.momentprocamera.feature.MomentBasePresenter
import com.renvara.momentprocamera.feature.camera.controlpanel.WaveformRsHelper
import com.renvara.momentprocamera.feature.camera.preview.renderer.PreviewRendererController
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import com.renvara.momentprocamera.thirdparty.camera2kit.utils.CameraUtils
import com.renvara.momentprocamera.thirdparty.camera2kit.view.HiddenGLSurfaceView
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.VideoFile
import com.renvara.momentprocamera.utils.ColorTemperature
import com.renvara.momentprocamera.utils.ui.widgets.HistogramView
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlin.concurrent.thread

/**
 * The viewfinder's presenter and the DeviceCameraManager's listener: it gives the camera its
 * surfaces, saves the stills, tells the other panels what the camera does (through the
 * ActionCameraUseCase bus) and drives the render pipeline of the preview.
 */
class CameraPreviewPresenter(private val switchCameraModeUseCase: SwitchCameraModeUseCase,
                             private val photoTakenUseCase: PhotoTakenUseCase,
                             private val resetSettingsUseCase: ResetSettingsUseCase,
                             val getCameraSettingsUseCase: GetCameraSettingsUseCase,
                             private val setCameraSettingsUseCase: SetCameraSettingsUseCase,
                             private val nextDualLensModeUseCase: NextDualLensModeUseCase,
                             val settingsEventBus: ActionCameraUseCase,
                             private val userPreferencesRepository: UserPreferencesRepository,
                             private val deviceRotationManager: DeviceRotationManager,
                             private val orientationChangeUseCase: OrientationChangeUseCase,
                             private val locationHelper: LocationHelper,
                             private val glPreviewRenderer: GlPreviewRenderer,
                             val deviceCameraManager: DeviceCameraManager,
                             val analyticsTracker: AnalyticsTracker,
                             private val videoTakenUseCase: VideoTakenUseCase,
                             private val waveformRsHelper: WaveformRsHelper,
                             val renderer: CameraPreviewRsHelper) : MomentBasePresenter<CameraPreviewFragment>(),
        DeviceCameraManager.Listener, BaseHistogramRenderer.Listener {

    // Created only by startCamera, only when none exists, and kept across restarts; doOnDestroy
    // quits it and clears it.
    private var backgroundThread: HandlerThread? = null
    // Runs the image readers' listeners, HDR+ Enhanced shots and session rebuilds; it is null
    // before the first startCamera and after destroy, and then those posts do nothing.
    private var backgroundHandler: Handler? = null
    // Its presence is what isPreviewReady reports and what decides whether a preview callback runs
    // at once or waits.
    private var surfaceTexture: SurfaceTexture? = null
    private var surfaceSize = 0 to 0
    // Holds at most one preview callback; a later request before the texture arrives replaces the
    // earlier one.
    private var pendingPreview: ((Pair<Int, Int>) -> Unit)? = null
    // The surface the camera draws preview frames into: the renderer's input, or the texture's own
    // surface when RenderScript could not start.
    private var previewSurface: Surface? = null
    private var rendererController: PreviewRendererController? = null
    // Both readers are rebuilt at the sensor's largest size for each camera selection.
    private var jpegReader: ImageReader? = null
    private var rawReader: ImageReader? = null
    // The last completed result delivered to captureSavingCallback; it supplies the DNG metadata
    // and the aperture, ISO and exposure values of the description.
    private var rawResult: TotalCaptureResult? = null
    private var stillCharacteristics: CameraCharacteristics? = null
    // Shared by the JPEG and its RAW frame so that both files take the same name.
    private var stillTimeStamp = ""
    // The first frame of an HDR+ Enhanced pair, kept open until the second frame arrives.
    private var enhancedBase: Image? = null
    // In degrees, from the orientation events; it feeds jpegOrientation.
    private var deviceOrientation = 0

    /**
     * While false, manual-control changes are kept in the request and sent with the next update.
     */
    var updateAfterChange = true
    // The 0 to 1 value last accepted by setZoomLevel; it is left unchanged when no crop region can
    // be computed.
    var zoomLevel = 0f
        private set

    // Read fresh on each call, so changes made by other panels are seen at once.
    private fun settings(): CameraSettings = getCameraSettingsUseCase.currentSettings()

    // Each event carries the settings as they are at the moment of posting.
    private fun post(type: CameraSettingsEventType) = settingsEventBus.execute(CameraSettingsEvent(type, settings()))

    private val actionCameraConsumer = Consumer<CameraSettingsEvent> {
        when (it.type) {
            CameraSettingsEventType.SWITCH_CAMERA_MODE -> switchCameraModeUseCase.execute(settings())
            // Into or out of high-speed video: the session is of another kind
            CameraSettingsEventType.SETTING_SWITCHED_FPS_MODE -> restartCamera(false)
            // The enhanced shot runs on the camera's background handler, not on the bus thread.
            CameraSettingsEventType.HDR_PLUS_ENHANCED_SHOOT -> backgroundHandler?.post { deviceCameraManager.takeEnhancedPicture() }
            CameraSettingsEventType.WAVEFORM_ON -> waveformRsHelper.start()
            CameraSettingsEventType.WAVEFORM_OFF -> waveformRsHelper.stop()
            // The coordinator selects RGB on a switch and luminosity on a reset
            CameraSettingsEventType.SWITCH_HISTOGRAM -> rendererController?.setHistogramRenderer(RgbHistogramRenderer(this))
            CameraSettingsEventType.RESET_HISTOGRAM -> rendererController?.setHistogramRenderer(LuminocityHistogramRenderer(this))
            else -> Unit
        }
    }

    // Each subscription's Disposable goes into the caller's list, so the list owns every
    // subscription made here.
    override fun registerUseCases(disposableList: MutableList<Disposable?>) {
        deviceCameraManager.listener = this
        // The camera module hands the manager out initialized (its settings and capability subscriptions)
        disposableList.add(settingsEventBus.register(actionCameraConsumer))
        // The mode switched and was saved: the session must be rebuilt for the other mode
        disposableList.add(switchCameraModeUseCase.register(Consumer { restartCamera(false) }))
        // Another lens of the phone was chosen: it is opened in place of the current one
        disposableList.add(nextDualLensModeUseCase.register(Consumer { if (it.isMultiLens()) restartCamera(false) }))
        disposableList.add(photoTakenUseCase.register(PhotoConsumer))
        disposableList.add(orientationChangeUseCase.register(Consumer {
            if (it is OrientationChangeUseCase.DeviceOrientationEvent) {
                // The rotation is recomputed at once, so the next DNG is oriented for the new
                // device position.
                deviceOrientation = it.orientation
                rotationDegrees = jpegOrientation()
            }
        }))
    }

    override fun onResume() {
        // Restores the render mode's natural filter on return to the screen.
        rendererController?.updateRenderer(false)
    }

    override fun doOnDestroy() {
        // The listener is cleared only if it is still this presenter, so a manager already handed
        // to another listener keeps it.
        if (deviceCameraManager.listener === this) deviceCameraManager.listener = null
        // quitSafely lets messages that are already due finish, so a frame being saved can
        // complete.
        backgroundThread?.quitSafely()
        backgroundThread = null
        backgroundHandler = null
        jpegReader?.close()
        rawReader?.close()
        deviceCameraManager.releaseVideoResources()
    }

    /**************************************************************************************************/
    /***************************************** PREVIEW / CAMERA ***************************************/
    /**************************************************************************************************/

    fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        surfaceTexture = surface
        surfaceSize = width to height
        // The callback is cleared before it runs, so it can neither run twice nor be dropped if it
        // asks for the preview again.
        pendingPreview?.let { pendingPreview = null; it(surfaceSize) }
        post(CameraSettingsEventType.PREVIEW_READY)
    }

    // Returning true lets the TextureView release the texture itself.
    fun onSurfaceTextureDestroyed(): Boolean {
        surfaceTexture = null
        return true
    }

    /**
     * The camera list is read once, then the manager opens the camera the settings name.
     */
    fun startCamera() {
        if (backgroundThread == null) {
            backgroundThread = HandlerThread("CameraBackground").also { it.start() }
            backgroundHandler = Handler(backgroundThread!!.looper)
        }
        // The camera list is determined only while the settings name no device.
        if (settings().device == null) deviceCameraManager.determineCameras()
        // Photo and video frame the preview differently
        deviceCameraManager.selectCameraMode()
        deviceCameraManager.start()
    }

    fun stopCamera() = deviceCameraManager.stop()

    override fun onPreviewReady(callback: (Pair<Int, Int>) -> Unit) {
        // The callback gets the texture's size, either now or when onSurfaceTextureAvailable
        // delivers the texture.
        if (surfaceTexture != null) callback(surfaceSize) else pendingPreview = callback
    }

    override fun isPreviewReady() = surfaceTexture != null

    override fun backgroundHandler(): Handler? = backgroundHandler

    override fun onPreviewSizeDetermined(previewSize: Size, landscape: Boolean, frontCamera: Boolean) {
        // Without a texture the preview surface is left as it was.
        val texture = surfaceTexture ?: return
        // Makes the texture's buffers match the preview size, so camera frames are not scaled on
        // the way in.
        texture.setDefaultBufferSize(previewSize.width, previewSize.height)
        renderer.restartRenderScriptModule()
        // Frames go through the RenderScript filters of the user's overlays into the viewfinder;
        // where RenderScript cannot run, straight into it.
        previewSurface = try {
            // The same size is passed for input and output, so the renderer does not resize
            // frames.
            renderer.connect(settings().isVideoMode, previewSize, previewSize, Surface(texture), view.requiredContext,
                    object : RenderScriptHelper.OrientationProvider {
                        override fun isPortrait() = rotation == Configuration.ORIENTATION_PORTRAIT
                    }, isAnamorphic(), settings().videoResolution).also {
                // Throws if the renderer exposes no surface; the catch below then falls back to
                // the plain viewfinder.
                rendererController = PreviewRendererController(userPreferencesRepository, renderer.renderScriptSurface!!)
            }
        } catch (e: Throwable) {
            Logger.warn(javaClass.simpleName, "RenderScript unavailable, plain viewfinder: $e")
            rendererController = null
            Surface(texture)
        }
    }

    override fun updateTextureViewSize(width: Int, height: Int) {
        // Posted, so the aspect ratio is set on the UI thread whatever thread the manager calls
        // from.
        view.previewView?.post { view.previewView?.setAspectRatio(width, height) }
    }

    override fun manualSettingsTargets(): List<Surface> = listOfNotNull(previewSurface)

    // Preview first, then the JPEG and RAW readers that exist; a camera without RAW output
    // contributes no RAW surface.
    override fun outputTargets(): List<Surface> = manualSettingsTargets() + listOfNotNull(jpegReader?.surface, rawReader?.surface)

    /**
     * Starts the preview frames, then tells the panels the camera is back with its settings.
     */
    override fun onCameraConfiguredForCapture() {
        // The flash is set in the builder before the repeating request starts, so the first frames
        // already use it.
        deviceCameraManager.previewRequestBuilder?.let { applyFlash(it, settings()) }
        deviceCameraManager.startRepeatingCaptures()
        post(CameraSettingsEventType.REOPEN)
        post(CameraSettingsEventType.CAMERA_IS_READY)
    }

    override fun onCameraSelected(characteristics: CameraCharacteristics?) {
        // Without stream characteristics the previous readers are kept.
        val map = characteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: return
        jpegReader?.close()
        rawReader?.close()
        // Picks the largest area: 4000x3000 (12,000,000 pixels) wins over 1920x1080 (2,073,600).
        // Two images may be held at once, which the HDR+ pair needs.
        jpegReader = map.getOutputSizes(ImageFormat.JPEG)?.maxByOrNull { it.width * it.height }?.let { size ->
            ImageReader.newInstance(size.width, size.height, ImageFormat.JPEG, 2).apply {
                // onJpeg takes ownership of the image and closes it.
                setOnImageAvailableListener({ r -> r.acquireNextImage()?.let { onJpeg(it) } }, backgroundHandler)
            }
        }
        rawReader = map.getOutputSizes(ImageFormat.RAW_SENSOR)?.maxByOrNull { it.width * it.height }?.let { size ->
            ImageReader.newInstance(size.width, size.height, ImageFormat.RAW_SENSOR, 2).apply {
                // use closes the RAW image once saveDng returns, whether or not it succeeded.
                setOnImageAvailableListener({ r -> r.acquireNextImage()?.use { saveDng(it) } }, backgroundHandler)
            }
        }
        // A newly selected camera may have another sensor orientation.
        rotationDegrees = jpegOrientation()
    }

    // The RAW surface is a still capture's target only while the manager asks for a RAW save.
    override fun captureSavingTargets(): List<Surface> =
            listOfNotNull(jpegReader?.surface, if (deviceCameraManager.saveRawCapture) rawReader?.surface else null)

    override val captureSavingCallback = object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
            // Stores the result of every capture made with this callback; the latest one is the
            // one the saves read.
            rawResult = result
        }
    }

    override fun onStartingStillCapture(cameraCharacteristics: CameraCharacteristics?, request: CaptureRequest) {
        stillCharacteristics = cameraCharacteristics
        // A fresh timestamp for each still; stillJpegPath builds both file names from it.
        stillTimeStamp = FilesUtil.generateTimestamp()
    }

    /**************************************************************************************************/
    /********************************************* SAVING *********************************************/
    /**************************************************************************************************/

    /**
     * An HDR+ Enhanced shot is two frames: the first is kept and blended with the second into one
     * photo; taking the first lets the manager shoot the second.
     */
    private fun onJpeg(image: Image) {
        // An ordinary shot: a JPEG image has a single plane, so its remaining bytes are the whole
        // file.
        if (!deviceCameraManager.isProcessingHdrEnhanced()) return image.use { saveJpeg { out ->
            val buffer = it.planes[0].buffer
            out.write(ByteArray(buffer.remaining()).also { bytes -> buffer.get(bytes) })
        } }
        // First frame of the pair: it stays open and the manager is told to shoot the second.
        val base = enhancedBase ?: return run {
            enhancedBase = image
            deviceCameraManager.enhancedCaptureTaken()
        }
        // Cleared before blending, so a failed blend does not leave a stale first frame for the
        // next pair.
        enhancedBase = null
        try {
            // The blended bitmap is written at JPEG quality 95; saveJpeg catches and logs any
            // failure of the blend.
            saveJpeg { RenderScriptImageBlender().blend(view.requiredContext, base, arrayListOf(image)).compress(Bitmap.CompressFormat.JPEG, 95, it) }
        } finally {
            // Both frames are closed whether the blend succeeds or not, which frees the reader's
            // two image slots.
            base.close()
            image.close()
        }
        deviceCameraManager.enhancedCaptureTaken()
        post(CameraSettingsEventType.HDR_PLUS_ENHANCED_SHOOTING_END)
    }

    private fun saveJpeg(write: (OutputStream) -> Unit) {
        // The parent folder is created first, so the first save to a new location folder does not
        // fail.
        val path = stillJpegPath().also { File(it).parentFile?.mkdirs() }
        try {
            FileOutputStream(path).use(write)
            // The description goes into the EXIF only after the bytes are written and the stream
            // is closed.
            ExifInterface(path).run { setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, description()); saveAttributes() }
        } catch (e: Exception) {
            Logger.error(javaClass.simpleName, "Failed to save photo $path", e)
            // A photo without a path tells the screen the capture failed
            photoTakenUseCase.execute(Photo(Photo.NO_PATH))
            return
        }
        onMediaSaved(path, true)
    }

    /**
     * The RAW frame goes beside the JPEG's name in the Pictures folder, where the roll looks for it.
     */
    private fun saveDng(image: Image) {
        val path = DeviceCameraManager.getPicturesPath(stillJpegPath()).also { File(it).parentFile?.mkdirs() }
        try {
            // The still's result is delivered on this same handler before its images are read
            DngCreator(stillCharacteristics!!, rawResult!!).use { dng ->
                // DngCreator takes the EXIF orientation, not degrees
                dng.setOrientation(when (rotationDegrees) {
                    90 -> ExifInterface.ORIENTATION_ROTATE_90
                    180 -> ExifInterface.ORIENTATION_ROTATE_180
                    270 -> ExifInterface.ORIENTATION_ROTATE_270
                    else -> ExifInterface.ORIENTATION_NORMAL
                }).setDescription(description())
                FileOutputStream(path).use { dng.writeImage(it, image) }
            }
            // Reached only after the DNG is fully written.
            onMediaSaved(path, true)
        } catch (e: Exception) {
            Logger.error(javaClass.simpleName, "Failed to save RAW photo $path", e)
        }
    }

    /** The JPEG of the still being saved: its RAW frame takes the same name. */
    private fun stillJpegPath() = FilesUtil.generateNewPictureFilePath("IMG_", ".jpg",
            userPreferencesRepository.preferences().locationFolder, stillTimeStamp)

    /**
     * The photo's description, read back by the roll: aperture (EV), ISO and exposure time in ns
     * (S) from the shot's result, flash and lens from the settings.
     */
    private fun description(): String = KeyValueStringUtil.toKeyValueString(mapOf(
            "EV" to "${rawResult?.get(CaptureResult.LENS_APERTURE)}",
            "ISO" to "${rawResult?.get(CaptureResult.SENSOR_SENSITIVITY)}",
            "S" to "${rawResult?.get(CaptureResult.SENSOR_EXPOSURE_TIME)}",
            "FLASH" to settings().flashMode.getStateName(true),
            "MOMENT_LENS" to settings().externalLens().name.replace('_', ' ')))

    private fun onMediaSaved(path: String, isPhoto: Boolean) {
        // The saved file is handed to the activity and also to MediaTakenRunnable, which runs on
        // its own thread.
        AppActivity.withActivity(view.activity, ImageSavedAction(this, path))
        thread(name = "MediaTaken") { MediaTakenRunnable(this, isPhoto, path).run() }
    }

    /**
     * Once the media store holds the file, the screens are told (the gallery button shows it).
     */
    fun addToGallery(path: String) {
        // Chosen by extension: ".mp4" becomes a Video; every other path, ".dng" included, becomes
        // a Photo.
        if (path.endsWith(".mp4")) videoTakenUseCase.execute(Video(path)) else photoTakenUseCase.execute(Photo(path))
    }

    // Milliseconds to whole seconds, cut down: 61500 gives "61"; a negative duration gives null.
    fun timeInSeconds(video: VideoFile): String? =
            video.getDuration(view.requiredContext).takeIf { it >= 0 }?.let { (it / 1000).toString() }

    /**************************************************************************************************/
    /********************************************** VIDEO *********************************************/
    /**************************************************************************************************/

    override fun onVideoShootageStart(): Surface = previewSurface!!

    override fun onVideoRecordingStart() = Logger.debug(javaClass.simpleName, "Video recording starting")

    override fun onVideoRecordingStarted() = post(CameraSettingsEventType.VIDEO_RECORDING_STARTED)

    override fun onVideoRecordingStop(outputFilePath: String, restartCamera: Boolean) {
        post(CameraSettingsEventType.VIDEO_RECORDING_ENDING)
        // The preview session is rebuilt on the background handler only when the manager asks for
        // it.
        if (restartCamera) backgroundHandler?.post { deviceCameraManager.createCameraPreviewSession() }
    }

    // A temporary path, when given, is the one announced.
    override fun onVideoFileReady(outputFilePath: String, tempFilePath: String?) = onMediaSaved(tempFilePath ?: outputFilePath, false)

    override fun onAudioRecordingStarting() = post(CameraSettingsEventType.AUDIO_RECORDING_STARTING)

    override fun onAudioRecordingStop() = post(CameraSettingsEventType.AUDIO_RECORDING_STOPPING)

    override fun onVideoError(e: Throwable) {
        Logger.error(javaClass.simpleName, "Video recording failed", e)
        // Errors restart after the 500 ms delay; a recorder change restarts at once.
        restartCamera(true)
    }

    override fun onVideoSessionFailure() = restartCamera(true)

    override fun onVideoRecorderChange() = restartCamera(false)

    /**
     * The anamorphic lens's video is recorded desqueezed, through the GL viewfinder, when the user
     * asked for it in Settings.
     */
    override fun shouldLiveDesqueeze() =
            userPreferencesRepository.preferences().anamorphicDesqueeze && isAnamorphic() && settings().isVideoMode

    /**
     * The GL viewfinder shows over the plain one while the live-desqueeze recorder draws into it
     * (until the camera stops).
     */
    override fun attachRecordingSurface(): SurfaceView? = recordingSurfaceTarget()?.also {
        // The GL surface is made visible only for live desqueeze; onCameraStop hides it again.
        if (shouldLiveDesqueeze()) it.post { it.visibility = SurfaceView.VISIBLE }
    }

    override fun recordingSurfaceTarget(): SurfaceView? = view.activity?.findViewById(ViewIds.surface_view)

    override fun waveformSurface(): Surface? = try {
        val waveformView = view.requireActivity().findViewById<HiddenGLSurfaceView>(ViewIds.waveformView)
        // Throws while no preview size is known; the catch then returns no waveform surface.
        val size = deviceCameraManager.previewSize()!!
        waveformRsHelper.connect(true, size, size, waveformView.holder.surface, view.requiredContext,
                CameraReadyCheck(waveformView, this), isAnamorphic(), settings().videoResolution)
    } catch (e: Throwable) {
        Logger.warn(javaClass.simpleName, "No waveform surface: $e")
        null
    }

    /**************************************************************************************************/
    /****************************************** RENDER PIPELINE ***************************************/
    /**************************************************************************************************/

    /**
     * The panel's histogram draws one series: the highest channel of each bin (the luminosity
     * renderer gives the same level in all three).
     */
    override fun onHistogramsUpdated(red: IntArray, green: IntArray, blue: IntArray) {
        // Each bin takes its highest channel: red 10, green 40, blue 25 gives 40. The length
        // follows the red array.
        val data = HistogramData(IntArray(red.size) { maxOf(red[it], green[it], blue[it]) })
        // Without an activity or histogram view the data is dropped.
        val histogram = view.activity?.findViewById<HistogramView>(ViewIds.histogram) ?: return
        histogram.post { histogram.setData(data) }
    }

    /**************************************************************************************************/
    /****************************************** LISTENER STATE ****************************************/
    /**************************************************************************************************/

    override var cropRegion: Rect? = null
    override val isAutoFocus: Boolean
        get() = settings().isAutoFocus
    // False when the characteristic is missing as well as when it is false.
    override val isFlashSupported: Boolean
        get() = deviceCameraManager.cameraCharacteristics?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
    // A Configuration orientation value; the renderer's isPortrait compares it with
    // ORIENTATION_PORTRAIT.
    override val rotation: Int
        get() = view.requiredContext.resources.configuration.orientation
    override var rotationDegrees: Int = 0

    /**
     * The sensor's turn plus the device's, counted the other way for the front camera.
     */
    private fun jpegOrientation(): Int {
        val sensor = deviceCameraManager.cameraCharacteristics?.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        // Back camera with sensor 90 and device 270 gives (90 + 270) % 360 = 0. Front camera with
        // sensor 270 and device 90 gives (270 - 90 + 360) % 360 = 180. The added 360 keeps the
        // result from going negative.
        return if (isFrontFacingCamera()) (sensor - deviceOrientation + 360) % 360 else (sensor + deviceOrientation) % 360
    }

    @Suppress("DEPRECATION")
    override fun calculateRotation(): Int = view.requireActivity().windowManager.defaultDisplay.rotation

    @Suppress("DEPRECATION")
    override fun displaySize(displaySize: Point) = view.requireActivity().windowManager.defaultDisplay.getRealSize(displaySize)

    override fun gatherLastKnownLocation(): Location? =
            locationHelper.gatherLastKnownLocation(userPreferencesRepository.preferences().trackLocation)

    override fun isAnamorphic() = settings().isAnamorphic

    override fun isAutoExposureOn(previewRequestBuilder: CaptureRequest.Builder) =
            previewRequestBuilder.get(CaptureRequest.CONTROL_AE_MODE) != CaptureRequest.CONTROL_AE_MODE_OFF

    override fun isFrontFacingCamera() = settings().isUsingFrontCamera

    override fun isPhoto() = settings().isPhotoMode

    // A precapture runs when autofocus is on or when the preview's auto-exposure is not off.
    override fun needsPrecaptureSequence() = isAutoFocus || deviceCameraManager.previewRequestBuilder?.let { isAutoExposureOn(it) } == true

    override fun handleCameraInitError(e: Throwable) {
        Logger.error(javaClass.simpleName, "The camera cannot be used", e)
        // Errors that cannot be recovered finish the activity.
        AppActivity.withActivity(view.activity, FinishActivityAction)
    }

    override fun onOpeningCameraFatalError(camera2ApiException: Throwable) = handleCameraInitError(camera2ApiException)

    // Open errors and recoverable errors restart after the delay.
    override fun onOpeningCameraError(errorCode: Int) = restartCamera(true)

    override fun onRecoverableError(e: Throwable) {
        Logger.warn(javaClass.simpleName, "Recovering from camera error: $e")
        restartCamera(true)
    }

    override fun restartCamera(delayed: Boolean) {
        // The stop runs off the UI thread; the start is posted back to it through the activity.
        thread(name = "RestartCamera") {
            if (delayed) Thread.sleep(500)
            stopCamera()
            AppActivity.withActivity(view.activity) { it.runOnUiThread { startCamera() } }
        }
    }

    override fun onCameraConfiguredFailed() = Logger.warn(javaClass.simpleName, "Camera session configuration failed")

    override fun onCameraOpening(width: Int, height: Int) = Logger.debug(javaClass.simpleName, "Opening camera for ($width, $height)")

    /**
     * The still capture stopped the preview frames: they start again, without the shot's triggers.
     */
    override fun onCameraReadyForCapture() {
        val builder = deviceCameraManager.previewRequestBuilder ?: return
        // Nothing is resent while a still is pending, while no session exists or while video
        // records.
        if (deviceCameraManager.stillCapturePending || deviceCameraManager.session == null || deviceCameraManager.isRecording()) return
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE)
        builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE)
        // Forced, so the idle triggers are sent even while updateAfterChange holds changes back.
        applyRequest(force = true)
    }

    override fun onCameraStart() {}

    override fun onCameraStop() {
        // The controller is dropped because onPreviewSizeDetermined builds a new one on the next
        // start.
        rendererController = null
        recordingSurfaceTarget()?.let { it.post { it.visibility = SurfaceView.GONE } }
    }

    /**************************************************************************************************/
    /***************************************** MANUAL CONTROLS ****************************************/
    /**************************************************************************************************/

    /**
     * Sends the changed preview request to the camera unless updates are held back.
     */
    fun applyRequest(force: Boolean = false) {
        // Sent only if forced or allowed by updateAfterChange, and only with a session that
        // accepts requests; a failure is logged, not thrown.
        if ((force || updateAfterChange) && deviceCameraManager.session != null && deviceCameraManager.isRequestCapable()) {
            try {
                deviceCameraManager.startRepeatingCaptures()
            } catch (e: Exception) {
                Logger.warn(javaClass.simpleName, "Failed to update the camera request: $e")
            }
        }
    }

    private fun request(change: (CaptureRequest.Builder) -> Unit) {
        // Without a preview builder the change is not made at all.
        deviceCameraManager.previewRequestBuilder?.let { change(it); applyRequest() }
    }

    fun setIsoAndExposureTime(iso: Int, exposureTimeNs: Long) = request {
        // Auto-exposure is turned off, since the camera applies manual ISO and exposure time only
        // while it is off.
        it.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF)
        it.set(CaptureRequest.SENSOR_SENSITIVITY, iso)
        it.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTimeNs)
    }

    fun setAutoISOAndShutterSpeed() = request {
        it.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
        // applyFlash may replace plain AE_MODE_ON with a flash auto-exposure mode.
        applyFlash(it, settings())
    }

    fun exposureCompensationRange(): Pair<Float, Float> =
            settings().device?.let { it.cameraMinExposureCompensationValue to it.cameraMaxExposureCompensationValue } ?: (0f to 0f)

    /**
     * The value is in EV; the camera counts in its compensation steps.
     */
    fun setExposureCompensation(exposureValue: Float) = request {
        // With a step of 1/3 EV, 1.0 EV gives round(3.0) = 3 steps. With the step missing, a step
        // of 1 is assumed.
        val step = deviceCameraManager.cameraCharacteristics?.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP)?.toFloat() ?: 1f
        it.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, Math.round(exposureValue / step))
    }

    /**
     * While the user focuses by hand the viewfinder shows the render mode's special filter (focus
     * peaking, where it is on); back in auto, its natural one.
     */
    fun setAutoFocus(auto: Boolean) = request {
        // Only leaving manual focus restores the natural filter; setFocusDistance starts the
        // special one.
        if (auto) rendererController?.updateRenderer(false)
        it.set(CaptureRequest.CONTROL_AF_MODE, if (!auto) CaptureRequest.CONTROL_AF_MODE_OFF
        else if (settings().isVideoMode) CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO else CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
    }

    /**
     * The F value runs from 0 (nearest) to 1 (infinity); the lens takes diopters, 0 being infinity:
     * the inverse of how CaptureTakenUseCase reads a result's distance back into F.
     */
    fun setFocusDistance(distance: Float) = request {
        rendererController?.startRenderer()
        val characteristics = deviceCameraManager.cameraCharacteristics
        // The span in diopters: a minimum focus of 10 and a hyperfocal of 0.5 give 9.5, so F 0
        // sends 9.5 and F 1 sends 0. Missing values count as 0.
        val span = Math.abs((characteristics?.get(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE) ?: 0f) -
                (characteristics?.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) ?: 0f))
        it.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF)
        it.set(CaptureRequest.LENS_FOCUS_DISTANCE, (1f - distance) * span)
    }

    fun setAutoWhiteBalance() = request {
        it.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO)
    }

    fun setWhiteBalanceTemperature(temperature: Float) = request {
        it.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF)
        // White balance off with a transform matrix, so the kelvin-derived gains are applied as
        // given.
        it.set(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX)
        it.set(CaptureRequest.COLOR_CORRECTION_GAINS, ColorTemperature.kelvinToVector(temperature))
    }

    /**
     * 0 shows the whole sensor, 1 the camera's largest digital zoom.
     */
    fun setZoomLevel(level: Float) {
        val characteristics = deviceCameraManager.cameraCharacteristics ?: return
        // Without a maximum zoom of its own, the camera is treated as having no digital zoom.
        val maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 1f
        // With a maximum of 8, level 0.5 asks for 1 + 0.5 × 7 = 4.5x.
        val crop = CameraUtils.getCropRegion(characteristics, 1f + level * (maxZoom - 1f)) ?: return
        zoomLevel = level
        cropRegion = crop
        request { it.set(CaptureRequest.SCALER_CROP_REGION, crop) }
    }

    /**
     * The facing of the open camera, as CameraCharacteristics.LENS_FACING counts it.
     */
    fun getCameraFacing(): Int = deviceCameraManager.cameraCharacteristics?.get(CameraCharacteristics.LENS_FACING)
            ?: if (isFrontFacingCamera()) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK

    /**
     * The settings may already name the other camera (the invert event turns them first).
     */
    fun setCameraFacing(facing: Int) {
        // The lens is inverted only when the settings disagree with the requested facing; the
        // camera restarts in either case.
        if ((facing == CameraCharacteristics.LENS_FACING_FRONT) != isFrontFacingCamera()) settings().invertLens()
        restartCamera(false)
    }

    fun onFlashChangeRequested(cameraSettings: CameraSettings?) = request { applyFlash(it, cameraSettings ?: settings()) }

    private fun applyFlash(builder: CaptureRequest.Builder, cameraSettings: CameraSettings) {
        // The manager gets an int code for each mode: 0 for off and for modes not listed here.
        deviceCameraManager.flashMode = when (cameraSettings.flashMode) {
            CameraSettings.FlashMode.ON -> 1
            CameraSettings.FlashMode.AUTO -> 2
            CameraSettings.FlashMode.ALWAYS_ON -> 3
            else -> 0
        }
        // With auto-exposure off or no flash unit, only the manager's code is set and the request
        // is left as it was.
        if (!isAutoExposureOn(builder) || !isFlashSupported) return
        // ALWAYS_ON keeps plain AE_MODE_ON and lights the torch below instead.
        builder.set(CaptureRequest.CONTROL_AE_MODE, when (cameraSettings.flashMode) {
            CameraSettings.FlashMode.AUTO -> CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
            CameraSettings.FlashMode.ON -> CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH
            else -> CaptureRequest.CONTROL_AE_MODE_ON
        })
        builder.set(CaptureRequest.FLASH_MODE, if (cameraSettings.flashMode == CameraSettings.FlashMode.ALWAYS_ON)
            CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF)
    }

    /**
     * Focus and/or exposure metering on a point of the viewfinder (view pixels).
     */
    fun meterAt(x: Int, y: Int, focus: Boolean, exposure: Boolean) {
        val texture = view.previewView ?: return
        val crop = cropRegion ?: return
        // A view not yet laid out has no size to divide by.
        if (texture.width == 0 || texture.height == 0) return
        // With crop 0,0,4000,3000, a 1000x750 view and a tap at 500,375, the centre is 2000,1500
        // and half is 200, giving 1800..2200 by 1300..1700; intersect clips the rectangle to the
        // crop.
        val cx = crop.left + crop.width() * x / texture.width
        val cy = crop.top + crop.height() * y / texture.height
        val half = crop.width() / 20
        val region = arrayOf(MeteringRectangle(Rect(cx - half, cy - half, cx + half, cy + half).apply { intersect(crop) },
                MeteringRectangle.METERING_WEIGHT_MAX))
        request {
            if (focus) {
                it.set(CaptureRequest.CONTROL_AF_REGIONS, region)
                // AF_MODE_AUTO makes the trigger below run one scan, which then holds its focus.
                it.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
            }
            if (exposure) it.set(CaptureRequest.CONTROL_AE_REGIONS, region)
        }
        // The focus scan is started by one request, not by every preview frame
        val builder = deviceCameraManager.previewRequestBuilder ?: return
        // The start trigger goes in a single capture; the finally block puts it back to idle, so
        // the repeating request does not restart the scan on every frame.
        if (focus && deviceCameraManager.session != null) try {
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START)
            deviceCameraManager.startSingleCapture(false)
        } catch (e: Exception) {
            Logger.warn(javaClass.simpleName, "Failed to focus: $e")
        } finally {
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE)
        }
    }

    /**
     * A tap on the viewfinder focuses there, switching manual focus back to auto first.
     */
    fun onPreviewTapped(x: Float, y: Float) {
        // The tap is handed to the activity with the current settings and the point in view
        // pixels.
        AppActivity.withActivity(view.activity, PreviewTapAction(settings(), this, x, y))
    }
}
