package com.renvara.momentprocamera.business.helpers

import android.app.Application
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.location.Location
import android.media.ImageReader
import android.media.MediaRecorder
import android.opengl.GLSurfaceView
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import android.view.SurfaceView
import org.robolectric.RuntimeEnvironment
import app.camera.stub.StandInCameraDevice
import app.camera.stub.StandInMediaRecorder
import com.renvara.momentprocamera.base.presentation.AppView
import com.renvara.momentprocamera.base.data.storage.KeyValueDB
import com.renvara.momentprocamera.business.helpers.video.GenericPurposeVideoRecorder
import com.renvara.momentprocamera.business.helpers.video.gl.preview.GlPreviewRenderer
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase
import com.renvara.momentprocamera.business.usecases.CameraCapabilitiesUseCase
import com.renvara.momentprocamera.business.usecases.CaptureTakenUseCase
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase
import com.renvara.momentprocamera.business.usecases.SetCameraSettingsUseCase
import com.renvara.momentprocamera.data.domain.UserPreferences
import com.renvara.momentprocamera.persistence.repository.CameraSettingsRepository
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import com.renvara.momentprocamera.persistence.store.StorageHelper
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.shadows.ShadowCaptureResult
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowSurfaceTexture
import org.robolectric.shadows.ShadowTotalCaptureResult
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/** Records what MediaRecorder's native setters would hand to the encoder. */
@Implements(MediaRecorder::class)
class RecordingMediaRecorder : ShadowMediaRecorder() {
    /**
     * Latitude and longitude as last passed to setLocation; null until it is called.
     */
    var recordedLocation: Pair<Float, Float>? = null
    /**
     * Stays -1 until setOrientationHint is called, so a test can tell "never set" apart from 0.
     */
    var recordedOrientationHint = -1

    @Implementation
    protected fun setLocation(latitude: Float, longitude: Float) {
        recordedLocation = latitude to longitude
    }

    @Implementation
    protected fun setOrientationHint(degrees: Int) {
        recordedOrientationHint = degrees
    }
}

/** Keeps the buffer size that a SurfaceTexture's consumer would be given. */
@Implements(SurfaceTexture::class)
class SizedSurfaceTexture : ShadowSurfaceTexture() {
    /**
     * Null until setDefaultBufferSize is called.
     */
    var bufferSize: Size? = null

    @Implementation
    protected fun setDefaultBufferSize(width: Int, height: Int) {
        bufferSize = Size(width, height)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class,
        shadows = [StandInCameraDevice.Session::class, StandInCameraDevice.JpegImage::class, RecordingMediaRecorder::class])
class CameraEngineTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var preferences: UserPreferencesRepository
    private lateinit var settingsUseCase: GetCameraSettingsUseCase
    private lateinit var recorder: GenericPurposeVideoRecorder
    private lateinit var manager: DeviceCameraManager
    private lateinit var listener: TestListener

    @Before
    fun setUp() {
        StandInCameraDevice.register(context)
        val db = KeyValueDB(context)
        io.paperdb.Paper.book().destroy() // Paper keeps the first test's store: start each test from defaults
        preferences = UserPreferencesRepository(db)
        val settingsRepository = CameraSettingsRepository(db)
        settingsUseCase = GetCameraSettingsUseCase(settingsRepository)
        val storage = StorageHelper(context, preferences)
        // Kept in a field because tests read videoSession and the private mediaRecorder from the
        // same instance the manager uses.
        recorder = GenericPurposeVideoRecorder(storage, preferences)
        // All collaborators share settingsUseCase, preferences and storage, so a setting changed
        // in a test is the one the manager reads.
        manager = DeviceCameraManager(context.getSystemService(CameraManager::class.java),
                CameraCapabilitiesUseCase(settingsUseCase, preferences), CaptureTakenUseCase(settingsUseCase),
                ActionCameraUseCase(SetCameraSettingsUseCase(settingsRepository, settingsUseCase)),
                settingsUseCase, storage, preferences, recorder)
        listener = TestListener(manager)
        manager.listener = listener
        manager.initialize()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Allows 20 s; on timeout the check fails with the events logged so far.
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what after ${listener.events}" }
            // Advances main-looper time by 10 ms so posted and delayed callbacks run, then sleeps
            // so that camera threads can progress between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    private fun openCamera(video: Boolean = false, awaitSession: Boolean = true, beforeStart: () -> Unit = {}) {
        var loaded = false
        // Registered before determineCameras, so the settings emission the wait below depends on
        // cannot pass before the consumer is in place.
        settingsUseCase.register(Consumer { loaded = true })
        manager.determineCameras()
        waitFor("settings") { loaded }
        // switchCameraMode toggles, so it is called only when the loaded mode differs from the one
        // asked for.
        if (video != settingsUseCase.currentSettings().isVideoMode) settingsUseCase.currentSettings().switchCameraMode()
        // Runs after settings are loaded and before start, so a hook can change the settings or
        // the cameras the manager will open.
        beforeStart()
        manager.start()
        // Tests that expect opening to fail pass false, since "configured" never arrives for them.
        if (awaitSession) waitFor("session") { listener.events.contains("configured") }
    }

    @Test
    fun cameraListIsBuiltFromTheDeviceCamerasAndDropsUnusableOnes() {
        val shadowManager = Shadow.extract<ShadowCameraManager>(context.getSystemService(CameraManager::class.java))
        val mono = StandInCameraDevice.characteristics(StandInCameraDevice.LENSES[0])
        // Camera "3" reports only the monochrome capability and camera "4" has empty
        // characteristics; both are expected to be left out of the list.
        Shadow.extract<ShadowCameraCharacteristics>(mono).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MONOCHROME))
        shadowManager.addCamera("3", mono)
        shadowManager.addCamera("4", ShadowCameraCharacteristics.newCameraCharacteristics())

        manager.determineCameras()

        val device = settingsUseCase.currentSettings().device!!
        assertEquals(listOf("0", "2"), device.currentCameras().map { it.cameraId })
        device.invertLens()
        assertEquals(listOf("1"), device.currentCameras().map { it.cameraId })
        assertTrue(device.currentCamera().frontal)
    }

    @Test
    fun openingInPhotoModeBuildsThePreviewSessionAndStartsFrames() {
        openCamera()

        // Exactly one session configuration is expected for one start.
        assertEquals(1, listener.events.count { it == "configured" })
        assertNotNull(manager.cameraDevice)
        assertNotNull(manager.session)
        // The crop region is expected to span the full 4032x3024 area, the same size as the
        // listener's JPEG reader.
        assertEquals(Rect(0, 0, 4032, 3024), listener.cropRegion)
        assertNotNull(settingsUseCase.currentSettings().currentPreviewSize())
        // lastKnownISO is private and read through reflection; reaching 100 is taken as the sign
        // that preview results are being handled.
        waitFor("preview frames") { ReflectionHelpers.getField<Int>(manager, "lastKnownISO") == 100 }
    }

    @Test
    fun photoRunsFocusAndExposureLockToAStillCaptureWithOrientationAndGps() {
        listener.location = Location("gps").apply { latitude = 48.85; longitude = 2.35 }
        openCamera()

        manager.takePicture()
        // The request and the JPEG arrive by different callbacks, so the wait covers both.
        waitFor("still image") { listener.stillRequest != null && listener.savedImage != null }

        // After the shot, the preview builder still holds the lock phase: both the autofocus
        // trigger and the exposure precapture trigger are START.
        val lockRequest = manager.previewRequestBuilder!!
        assertEquals(CaptureRequest.CONTROL_AF_TRIGGER_START, lockRequest.get(CaptureRequest.CONTROL_AF_TRIGGER))
        assertEquals(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START, lockRequest.get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER))
        val still = listener.stillRequest!!
        // 90 equals the listener's rotationDegrees, and the latitude comes from the
        // listener.location set above.
        assertEquals(90, still.get(CaptureRequest.JPEG_ORIENTATION))
        assertEquals(48.85, still.get(CaptureRequest.JPEG_GPS_LOCATION)!!.latitude, 1e-6)
        val jpeg = listener.savedImage!!
        // The first two bytes are the JPEG start-of-image marker, so the saved bytes form a JPEG.
        assertEquals(0xFF.toByte(), jpeg[0])
        assertEquals(0xD8.toByte(), jpeg[1])
    }

    @Test
    fun aLockResultWithFocusStillScanningAndExposureSearchingWaitsForALaterResult() {
        openCamera()
        manager.takePicture()
        val end = System.currentTimeMillis() + 5000 // the main looper stays still: no result arrives meanwhile
        // Read under cameraStateLock on each poll until the manager reaches the locking state.
        while (synchronized(manager.cameraStateLock) { manager.state } != 3 /* STATE_LOCKING */) {
            check(System.currentTimeMillis() < end) { "no focus lock started" }
            Thread.sleep(5)
        }
        // A hand-built result in which focus is still scanning, exposure is still searching and
        // white balance has converged.
        val searching = ShadowTotalCaptureResult.newTotalCaptureResult().also {
            Shadow.extract<ShadowCaptureResult>(it).apply {
                set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN)
                set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_SEARCHING)
                set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED)
            }
        }
        // Handed straight to the manager's private capture callback, in the way the camera would
        // deliver it.
        ReflectionHelpers.getField<CameraCaptureSession.CaptureCallback>(manager, "captureCallback")
                .onCaptureCompleted(manager.session!!, manager.previewRequestBuilder!!.build(), searching)

        // A result like this must not start the still: the user's capture stays pending, and no
        // still capture is marked as pending.
        assertEquals(1, manager.pendingUserCaptures)
        assertFalse(manager.stillCapturePending)
        // Once waitFor advances the looper, real results arrive and the still is expected to
        // follow.
        waitFor("still shot once focus locks") { listener.stillRequest != null }
    }

    @Test
    fun withoutPreCaptureSequenceThePhotoIsShotStraightAndCarriesNoLocationWhenTrackingIsOff() {
        // With no precapture sequence, the manager is expected to shoot without the lock phase.
        listener.precapture = false
        openCamera()

        manager.takePicture()
        waitFor("still request") { listener.stillRequest != null }

        // No autofocus trigger was written to the preview builder, and because listener.location
        // is still null, the still carries no GPS location.
        assertNull(manager.previewRequestBuilder!!.get(CaptureRequest.CONTROL_AF_TRIGGER))
        assertNull(listener.stillRequest!!.get(CaptureRequest.JPEG_GPS_LOCATION))
    }

    @Test
    fun videoWithMediaRecorderRecordsToTheAppFolderWithLocationAndOrientationThenStops() {
        listener.location = Location("gps").apply { latitude = 10.5; longitude = -20.25 }
        openCamera(video = true)
        // Either the manager's session is the recorder's video session, or the recorder has no
        // session yet.
        assertTrue(manager.session === recorder.videoSession || recorder.videoSession == null)

        // In video mode takePicture starts the recording; the second call further down stops it.
        manager.takePicture()
        waitFor("recording") { listener.events.contains("recording started") }
        // The private mediaRecorder is read from the recorder, and its shadow is the
        // RecordingMediaRecorder named in the class @Config.
        val mediaRecorder = ReflectionHelpers.getField<MediaRecorder>(recorder, "mediaRecorder")
        val shadow = Shadow.extract<RecordingMediaRecorder>(mediaRecorder)
        val output = File(shadow.outputPath)
        // The name must be "VID_", eight digits, "_", six digits, ".", three digits and ".mp4",
        // inside the app's own Movies folder.
        assertTrue(output.name, Regex("VID_\\d{8}_\\d{6}\\.\\d{3}\\.mp4").matches(output.name))
        assertEquals(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), output.parentFile)
        // The location is expected as floats taken from the listener's doubles, and the hint as
        // the listener's 90 degrees.
        assertEquals(10.5f to -20.25f, shadow.recordedLocation)
        assertEquals(90, shadow.recordedOrientationHint)
        assertEquals(1920, shadow.videoWidth)
        assertEquals(30, shadow.videoFrameRate)
        // The same bitrate the bitrate test expects for 1920x1080 at 30 fps under the default
        // option.
        assertEquals(15_552_000, shadow.videoEncodingBitRate)
        // The shadow recorder writes no file, so the test puts bytes at the output path before
        // stopping.
        output.writeBytes(ByteArray(16))

        manager.takePicture()
        waitFor("saved video") { listener.videoFile != null }
        // After the stop, the recorder is released, the listener gets the path and the settings no
        // longer report recording.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.state)
        assertEquals(output.absolutePath, listener.videoFile)
        assertFalse(settingsUseCase.currentSettings().isRecording)
    }

    /**
     * StandInMediaRecorder replaces RecordingMediaRecorder as the MediaRecorder shadow for this
     * test only.
     */
    @Test
    @Config(shadows = [StandInMediaRecorder::class])
    fun aRecordingStoppedBeforeItsFirstFrameReleasesTheRecorderAndClosesTheSession() {
        openCamera(video = true)
        manager.takePicture()
        waitFor("recording") { listener.events.contains("recording started") }
        val failed = ReflectionHelpers.getField<MediaRecorder>(recorder, "mediaRecorder")
        StandInCameraDevice.framed.clear() // stopped at once: no frame has reached the recorder yet

        // Stops the recording at once, before any frame has been delivered.
        manager.takeVideo()

        // Checked without waiting: the video error is expected during the takeVideo call, along
        // with the recorder's session being dropped.
        assertTrue(listener.events.toString(), listener.events.any { it.startsWith("video error") })
        assertNull(recorder.videoSession)
        // The failed recorder is released later, so its state is polled.
        waitFor("failed recorder released") { Shadow.extract<ShadowMediaRecorder>(failed).state == ShadowMediaRecorder.STATE_RELEASED }
    }

    /**
     * SizedSurfaceTexture replaces the SurfaceTexture shadow here so the buffer size given to the
     * viewfinder texture can be read.
     */
    @Test
    @Config(shadows = [SizedSurfaceTexture::class])
    fun liveDesqueezeViewfinderTextureIsSizedToThe4kVideo() {
        // A recording view makes shouldLiveDesqueeze true, and it is what attachRecordingSurface
        // hands out.
        listener.recordingView = GLSurfaceView(context)
        openCamera(video = true) { settingsUseCase.currentSettings().nextVideoResolutionMode() } // 1080 -> 2160

        // Both glVideoRecorder and its glRenderer are private, so reflection is used to reach the
        // renderer's preview texture.
        val gl = ReflectionHelpers.getField<Any>(manager, "glVideoRecorder")
        val renderer = ReflectionHelpers.getField<GlPreviewRenderer>(gl, "glRenderer")
        assertEquals(Size(3840, 2160), Shadow.extract<SizedSurfaceTexture>(renderer.previewTexture()!!.surfaceTexture).bufferSize)
    }

    @Test
    fun stopDoesNotBlockAfterOpeningTheCameraThrew() {
        val cameras = Shadow.extract<ShadowCameraManager>(context.getSystemService(CameraManager::class.java))
        // The removal runs in the beforeStart hook, and the failure is expected to reach
        // onRecoverableError; awaitSession is false because no session forms.
        openCamera(awaitSession = false) { cameras.removeCamera("0") } // gone between listing and opening
        waitFor("open error") { listener.events.any { it.startsWith("recoverable") } }

        assertStopReturns()
    }

    @Test
    fun stopDoesNotBlockAfterBuildingThePreviewSessionThrew() {
        // With this set, manualSettingsTargets throws AppView.NoContextException while the session
        // is being built.
        listener.noContext = true
        openCamera(awaitSession = false)
        waitFor("session error") { listener.events.any { it.startsWith("recoverable") } }

        assertStopReturns()
    }

    @Test
    fun stopClosesSessionAndDeviceWithoutBlocking() {
        openCamera(video = true)
        manager.takePicture()
        waitFor("recording") { listener.events.contains("recording started") }

        // stop runs on its own thread, so a block shows up as a live thread after the 3 s join
        // instead of hanging the test.
        val stopper = thread { manager.stop() }
        stopper.join(3000)

        assertFalse("stop() blocked", stopper.isAlive)
        // stop is called while recording: the device and session are cleared, onCameraStop logs
        // "stopped", and "recording stopped" comes from onAudioRecordingStop, not
        // onVideoRecordingStop.
        assertNull(manager.cameraDevice)
        assertNull(manager.session)
        assertTrue(listener.events.contains("stopped"))
        assertTrue(listener.events.contains("recording stopped"))
    }

    @Test
    fun stopDoesNotBlockWhenTheCameraOpenedBeforeThePreviewWasReady() {
        // The device opens, but the preview never reports ready.
        listener.previewReady = false
        openCamera(awaitSession = false)
        waitFor("device") { manager.cameraDevice != null }

        assertStopReturns()
    }

    private fun assertStopReturns() {
        // If the thread is still alive after the join times out, stop never returned.
        val stopper = thread { manager.stop() }
        stopper.join(3000)

        assertFalse("stop() blocked on the open/close permit", stopper.isAlive)
    }

    @Test
    fun bitrateIsComputedForLowAndTakenFromThePresetOtherwise() {
        // Under the default option the rate is computed from size and frame rate; 15,552,000 is
        // the value expected for 1920x1080 at 30 fps.
        assertEquals(15_552_000, manager.bitrate(1920, 1080, 30))
        // The first option other than LOW; its preset rate is expected back unchanged.
        val other = UserPreferences.BITRATE.values().first { it != UserPreferences.BITRATE.LOW }
        preferences.setBitRateOption(other)
        assertEquals(other.rate, manager.bitrate(1920, 1080, 30))
    }

    /** What the camera screen's presenter does for DeviceCameraManager, reduced to recording. */
    class TestListener(private val manager: DeviceCameraManager) : DeviceCameraManager.Listener {
        /**
         * Written from callbacks and read by the test thread, hence a copy-on-write list.
         */
        val events = CopyOnWriteArrayList<String>()
        var location: Location? = null
        /**
         * Switches that the manager reads through the overrides below; each test sets them before
         * openCamera.
         */
        var precapture = true
        var previewReady = true
        var noContext = false
        var recordingView: SurfaceView? = null
        /**
         * Volatile because they are set in callbacks and polled from the test thread.
         */
        @Volatile var stillRequest: CaptureRequest? = null
        @Volatile var savedImage: ByteArray? = null
        @Volatile var videoFile: String? = null
        /**
         * A main-looper handler, given to the manager as its background handler, so callbacks
         * posted to it run when the test advances the looper.
         */
        private val handler = Handler(Looper.getMainLooper())
        private val preview = Surface(SurfaceTexture(0))
        /**
         * A 4032x3024 JPEG reader holding up to two images; the first plane of each arriving image
         * is copied into savedImage, and the image is then closed by use.
         */
        private val reader = ImageReader.newInstance(4032, 3024, ImageFormat.JPEG, 2).apply {
            setOnImageAvailableListener({ r ->
                r.acquireLatestImage()?.use { image ->
                    val buffer = image.planes[0].buffer
                    savedImage = ByteArray(buffer.remaining()).also { buffer.get(it) }
                }
            }, handler)
        }

        override val captureSavingCallback = object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
                events.add("still completed")
            }
        }
        /**
         * Set by the manager and checked by the photo-mode test.
         */
        override var cropRegion: Rect? = null
        override val isAutoFocus = true
        override val isFlashSupported = true
        override val rotation = 0
        /**
         * 90 is what the still and video tests expect as the JPEG orientation and the orientation
         * hint.
         */
        override var rotationDegrees = 90
        override fun attachRecordingSurface(): SurfaceView? = recordingView
        override fun backgroundHandler(): Handler = handler
        override fun calculateRotation() = Surface.ROTATION_0
        override fun captureSavingTargets() = listOf(reader.surface)
        /**
         * Fills in a 1080x2340 display.
         */
        override fun displaySize(displaySize: Point) = displaySize.set(1080, 2340)
        override fun gatherLastKnownLocation() = location
        override fun handleCameraInitError(e: Throwable) { events.add("init error $e") }
        override fun isAnamorphic() = false
        override fun isAutoExposureOn(previewRequestBuilder: CaptureRequest.Builder) = true
        override fun isFrontFacingCamera() = false
        override fun isPhoto() = true
        override fun isPreviewReady() = previewReady
        /**
         * When noContext is set, building the session fails here.
         */
        override fun manualSettingsTargets() = if (noContext) throw AppView.NoContextException() else listOf(preview)
        override fun needsPrecaptureSequence() = precapture
        override fun onAudioRecordingStarting() { events.add("audio starting") }
        /**
         * The "recording stopped" event is logged from the audio stop callback.
         */
        override fun onAudioRecordingStop() { events.add("recording stopped") }
        override fun onCameraConfiguredFailed() { events.add("configure failed") }
        /**
         * Repeating captures are started from here once the session is configured, which lets
         * preview results flow for the later waits.
         */
        override fun onCameraConfiguredForCapture() {
            events.add("configured")
            manager.startRepeatingCaptures()
        }
        override fun onCameraOpening(width: Int, height: Int) {}
        override fun onCameraReadyForCapture() {}
        override fun onCameraSelected(characteristics: CameraCharacteristics?) {}
        override fun onCameraStart() {}
        override fun onCameraStop() { events.add("stopped") }
        override fun onOpeningCameraError(errorCode: Int) { events.add("open error $errorCode") }
        override fun onOpeningCameraFatalError(camera2ApiException: Throwable) { events.add("fatal $camera2ApiException") }
        /**
         * Answers at once with 1080x1920.
         */
        override fun onPreviewReady(callback: (Pair<Int, Int>) -> Unit) = callback(1080 to 1920)
        override fun onPreviewSizeDetermined(previewSize: Size, landscape: Boolean, frontCamera: Boolean) {}
        override fun onRecoverableError(e: Throwable) { events.add("recoverable $e") }
        override fun onStartingStillCapture(cameraCharacteristics: CameraCharacteristics?, request: CaptureRequest) {
            stillRequest = request
        }
        override fun onVideoError(e: Throwable) { events.add("video error $e") }
        override fun onVideoFileReady(outputFilePath: String, tempFilePath: String?) { videoFile = outputFilePath }
        override fun onVideoRecorderChange() {}
        override fun onVideoRecordingStart() { events.add("recording starting") }
        override fun onVideoRecordingStarted() { events.add("recording started") }
        /**
         * Logged as "recording stop", which is a different event from "recording stopped".
         */
        override fun onVideoRecordingStop(outputFilePath: String, restartCamera: Boolean) { events.add("recording stop") }
        override fun onVideoSessionFailure() { events.add("video session failure") }
        override fun onVideoShootageStart(): Surface = preview
        /**
         * The preview surface plus the JPEG reader's surface, while captureSavingTargets gives
         * only the reader's surface.
         */
        override fun outputTargets() = listOf(preview, reader.surface)
        override fun recordingSurfaceTarget(): SurfaceView? = null
        override fun restartCamera(delayed: Boolean) { events.add("restart") }
        override fun shouldLiveDesqueeze() = recordingView != null
        override fun updateTextureViewSize(width: Int, height: Int) {}
        override fun waveformSurface(): Surface? = null
    }
}
