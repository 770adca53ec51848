/*
 * Drives MainActivity end to end under Robolectric with StandInCameraDevice and the other shadows,
 * and checks what the camera screen's controls do. Toolbar buttons change and persist settings,
 * volume keys take photos or start and stop recordings, lens pickers and the lens indicator switch
 * lenses, sensor readings turn the controls, and render settings pick the viewfinder filter. setUp
 * wipes Paper storage and registers the camera. Each test may seed preferences and then calls
 * start, which hands the viewfinder a surface and waits until the shutter is enabled. Results are
 * read back from views, from a fresh settings repository, from files on disk or from the preview
 * presenter's event bus.
 */
package com.renvara.momentprocamera.feature.camera

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.location.Location
import android.location.LocationManager
import android.view.KeyEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.camera.stub.StandInCameraDevice
import app.camera.stub.StandInMediaRecorder
import app.camera.stub.StandInSurfaceEncoder
import app.location.stub.StandInFusedLocationClient
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager
import com.renvara.momentprocamera.MomentApplication
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.addAvcEncoder
import com.renvara.momentprocamera.await
import com.renvara.momentprocamera.base.data.storage.KeyValueDB
import com.renvara.momentprocamera.core.media.output.files.MediaProvider
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.data.domain.CameraSettingsEventType
import com.renvara.momentprocamera.feature.MainActivity
import com.renvara.momentprocamera.persistence.repository.CameraSettingsRepository
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import io.paperdb.Paper
import io.reactivex.functions.Consumer
import app.render.renderer.combo.LiveExposureZebraRenderer
import com.renvara.momentprocamera.feature.camera.preview.CameraPreviewFragment
import com.renvara.momentprocamera.feature.camera.preview.CameraPreviewPresenter
import org.robolectric.util.ReflectionHelpers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The camera screen's header toolbar, video recording, volume keys, lenses, rotation and viewfinder
 * overlays, from
 * MainActivity on the stand-in camera.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInCameraDevice.Session::class, StandInCameraDevice.JpegImage::class, StandInMediaRecorder::class,
        StandInFusedLocationClient::class])
class CameraToolbarAndVideoTest {

    private val app = RuntimeEnvironment.getApplication() as MomentApplication
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Paper.init must come before Paper.book. Destroying the default book drops settings saved
        // by an earlier test, so each test starts from defaults, and the camera is registered
        // before start builds MainActivity.
        Paper.init(app)
        Paper.book().destroy()
        StandInCameraDevice.register(app)
        // Granted up front so the screen can use the camera and microphone without a prompt;
        // location is granted only in the test that needs it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Runs the main looper a second, the display drawing the shutter as it goes (the shutter animates in its draws). */
    private fun settle(rounds: Int = 20) = com.renvara.momentprocamera.settle(rounds) {
        // The isInitialized check covers rounds run before start has assigned the activity. A
        // shutter with zero width is skipped because Bitmap.createBitmap rejects a zero size.
        if (::activity.isInitialized) activity.findViewById<View>(ViewIds.shutterButton).let {
            if (it.width > 0) it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)))
        }
    }

    private fun start() {
        // Robolectric's setup() takes the activity through create, start, resume and visible
        // before the first settle.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        // The display hands the viewfinder its surface; the camera then starts.
        activity.findViewById<TextureView>(ViewIds.texture_view).let {
            // Called directly because nothing creates the viewfinder's surface under Robolectric,
            // with 1080x1920 as its size. The !! throws if the screen has not attached a listener
            // by this point.
            it.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1080, 1920)
        }
        // Polls one round at a time until the shutter button is enabled, giving up after 20 s. On
        // timeout the test carries on and fails at its own assertions.
        val end = System.currentTimeMillis() + 20000
        while (!activity.findViewById<View>(ViewIds.shutterButton).isEnabled && System.currentTimeMillis() < end) settle(1)
        settle()
    }

    /**
     * Looks only among MainActivity's top-level fragments. first throws NoSuchElementException if
     * no preview fragment is there, and the cast fails if its presenter is of another type.
     */
    private fun previewPresenter() =
            (activity.supportFragmentManager.fragments.first { it is CameraPreviewFragment } as CameraPreviewFragment).presenter as CameraPreviewPresenter

    /**
     * A new repository over a new KeyValueDB on each call, so the value comes from what has been
     * persisted, not from a screen's memory.
     */
    private fun saved(): CameraSettings = CameraSettingsRepository(KeyValueDB(app)).loadSettings()

    /**
     * Returns (before, after) around one click and one settle, so a caller can check that the
     * click changed what read returns.
     */
    private fun <T> tap(id: Int, read: () -> T): Pair<T, T> {
        val before = read()
        activity.findViewById<View>(id).performClick()
        settle()
        return before to read()
    }

    /**
     * Checks only that the value changed, not which value the cycle moved to, so any cycling order
     * passes.
     */
    private fun assertCycled(change: Pair<*, *>) = assertNotEquals(change.first, change.second)

    @Test
    fun toolbarButtonsCycleTheirSettingAndSaveIt() {
        start()
        // Each click must change the saved value within a single settle.
        assertCycled(tap(ViewIds.flashButton) { saved().flashMode })
        assertCycled(tap(ViewIds.formatButton) { saved().format })
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.hdrPlusButton).visibility) // HDR+ only where the device has it

        // Switching to video mode is what shows the frame-rate button; the fps and resolution taps
        // below rely on being in video mode.
        activity.findViewById<View>(ViewIds.cameraModeButton).performClick()
        settle()
        assertTrue(saved().isVideoMode)
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.fpsButton).visibility)
        assertCycled(tap(ViewIds.fpsButton) { saved().fpsMode })
        assertCycled(tap(ViewIds.videoResolutionButton) { saved().videoResolution })
    }

    @Test
    fun volumeKeyShootsAPhotoIntoTheAppFolder() {
        start()
        // The folder is read from preferences, so the test looks where the app is configured to
        // save.
        val folder = UserPreferencesRepository(KeyValueDB(app)).preferences().locationFolder
        // onKeyDown is called on the activity directly rather than through the window's key
        // dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        settle(60)
        // orEmpty covers listFiles returning null when the folder does not exist. The failure
        // message lists the folder's contents.
        assertTrue(folder.listFiles().orEmpty().joinToString(), folder.listFiles().orEmpty().any { it.name.endsWith(".jpg") })
    }

    @Test
    fun aShotWithLocationOnCarriesTheDevicesPosition() {
        // Tracking is switched on and a GPS fix is planted before start, so both are in place when
        // the screen comes up.
        UserPreferencesRepository(KeyValueDB(app)).setTrackLocation(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.85; longitude = 2.35; time = 1 })
        start()
        val presenter = previewPresenter()
        val stills = mutableListOf<CaptureRequest>()
        // Kotlin delegation sends every Listener call to the presenter except
        // onStartingStillCapture. That one records the still request first and then forwards it,
        // so the capture proceeds as usual.
        presenter.deviceCameraManager.listener = object : DeviceCameraManager.Listener by presenter {
            override fun onStartingStillCapture(cameraCharacteristics: CameraCharacteristics?, request: CaptureRequest) {
                stills += request
                presenter.onStartingStillCapture(cameraCharacteristics, request)
            }
        }
        repeat(2) { // the location asked for at a shot arrives on the main thread, for the next one
            activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
            settle(60)
        }
        // Only the last request is checked, because the first shot may be taken before the
        // location arrives. Its latitude must match the planted fix within 1e-6.
        assertEquals(48.85, stills.last().get(CaptureRequest.JPEG_GPS_LOCATION)!!.latitude, 1e-6)
    }

    @Test
    fun shutterInVideoModeRecordsWithElapsedTimeAndAudioMeter() {
        start()
        val ready = AtomicBoolean()
        // Registered before the mode click, so the CAMERA_IS_READY sent when the camera reopens
        // cannot be missed. AtomicBoolean keeps the flag visible to the polling await if the bus
        // delivers off the test thread.
        val watch = previewPresenter().settingsEventBus.register(Consumer { if (it.type == CameraSettingsEventType.CAMERA_IS_READY) ready.set(true) })
        activity.findViewById<View>(ViewIds.cameraModeButton).performClick()
        await { ready.get() } // the camera is open again, in video mode
        // Disposed so later ready events no longer touch the flag.
        watch.dispose()
        settle()
        // In video mode the first volume-up press starts a recording.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        settle(60)
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.recordingVideoInfoContainer).visibility)
        // The failure message shows the label's actual text.
        assertTrue(activity.findViewById<TextView>(ViewIds.videoInfoElapsedTime).text.toString(),
                activity.findViewById<TextView>(ViewIds.videoInfoElapsedTime).text.contains(":0"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.simple_meter_view).visibility)

        // A second press stops the recording.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        settle(60)
        val movies = app.getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES)!!
        // Walks the external Movies folder recursively and requires a non-empty file whose name
        // starts with VID_.
        assertTrue(movies.walk().joinToString(), movies.walk().any { it.name.startsWith("VID_") && it.length() > 0 })
    }

    @Test
    @Config(shadows = [StandInSurfaceEncoder::class])
    fun anamorphicVideoWithLiveDesqueezeOnRecordsThroughTheGlRecorderIntoAVidAdFileThatIsAnnounced() {
        // Live desqueeze is turned on in stored preferences before the activity starts.
        UserPreferencesRepository(KeyValueDB(app)).let { it.set(it.preferences().apply { anamorphicDesqueeze = true }) }
        addAvcEncoder()
        start()
        val ready = AtomicBoolean()
        val watch = previewPresenter().settingsEventBus.register(Consumer { if (it.type == CameraSettingsEventType.CAMERA_IS_READY) ready.set(true) })
        activity.findViewById<View>(ViewIds.cameraModeButton).performClick()
        await { ready.get() }
        settle()
        // Reset so that the await after the anamorphic lens pick waits for a new CAMERA_IS_READY,
        // not the one from the mode switch.
        ready.set(false)
        // The video mode's lens; the camera opens again with the live-desqueeze recorder
        activity.findViewById<View>(ViewIds.externalLensButton).performClick()
        settle()
        activity.findViewById<View>(ViewIds.anamorphicLensButton).performClick()
        await { ready.get() }
        watch.dispose()
        settle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.surface_view).visibility)
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        settle(60)
        // Asked after the first press, while the recording should be running.
        assertTrue(previewPresenter().deviceCameraManager.isRecording())
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        settle(60)
        val folder = MediaProvider.getDirectory("Moment/")
        // The file must be under MediaProvider's Moment/ directory, with a VID_AD_ prefix and an
        // .mp4 suffix.
        assertTrue(folder.walk().joinToString(), folder.walk().any { it.name.startsWith("VID_AD_") && it.name.endsWith(".mp4") })
        // Finding the file is not enough: its path must also appear among those handed to the
        // media scanner.
        await { ShadowMediaScannerConnection.getSavedPaths().any { "/VID_AD_" in it } } // once the muxer has stopped
    }

    @Test
    fun externalLensPickerSavesTheChoiceAndTheLensIndicatorSwitchesLenses() {
        start()
        // Opening the picker shows the selected-lens view, and picking fisheye must be saved at
        // once.
        activity.findViewById<View>(ViewIds.externalLensButton).performClick()
        settle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.selectedExternalLens).visibility)
        activity.findViewById<View>(ViewIds.fisheyeLensButton).performClick()
        settle()
        assertEquals(CameraSettings.ExternalLens.FISHEYE, saved().externalLens())

        val indicator = activity.findViewById<View>(ViewIds.lensIndicator)
        assertEquals(View.VISIBLE, indicator.visibility)
        // The indicator's first child is taken as its label; the cast fails if that child is not a
        // TextView.
        val label = (indicator as ViewGroup).getChildAt(0) as TextView
        val before = label.text.toString()
        indicator.performClick()
        settle()
        // Only a change of label is required, whichever lens the click moves to.
        assertNotEquals(before, label.text.toString())
    }

    @Test
    fun controlsTurnWithTheDevice() {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val types = listOf(Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION, Sensor.TYPE_ACCELEROMETER)
        // Sensors are added before start so that getDefaultSensor finds them.
        // sendSensorEventToListeners reaches only listeners the screen has registered.
        types.forEach { sensors.addSensor(ShadowSensor.newInstance(it)) }
        start()
        // Builds an event for the default sensor of the given type and delivers it to every
        // listener registered with the SensorManager.
        fun send(type: Int, vararg values: Float) = sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(app.getSystemService(SensorManager::class.java).getDefaultSensor(type))
                        .setValues(values).build())
        send(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f)
        send(Sensor.TYPE_ACCELEROMETER, 9.81f, 0f, 0.5f)
        repeat(100) { send(Sensor.TYPE_ORIENTATION, 0f, 0f, 80f) } // lying on its side
        send(Sensor.TYPE_ACCELEROMETER, 9.81f, 0f, 0.5f)
        settle(40)
        // Math.abs accepts a quarter turn in either direction, since the test does not fix which
        // way the controls turn.
        assertEquals(90f, Math.abs(activity.findViewById<ImageView>(ViewIds.flashButton).rotation), 0.1f)
        assertEquals(90f, Math.abs(activity.findViewById<View>(ViewIds.settingsButton).rotation), 0.1f)
    }

    @Test
    fun viewfinderOverlaysOfTheRenderSettingsAttachTheirFilter() {
        // Both clipping overlays are switched on in stored preferences before start.
        UserPreferencesRepository(KeyValueDB(app)).let { it.set(it.preferences().apply {
            highlightClippingRendererOn = true
            shadowClippingRendererOn = true
        }) }
        start()
        val surface = previewPresenter().renderer.renderScriptSurface!!
        // Reads the private filter field by reflection. With both overlays on, the test expects
        // one LiveExposureZebraRenderer rather than separate filters.
        assertTrue(ReflectionHelpers.getField<Any?>(surface, "filter") is LiveExposureZebraRenderer) // combined zebra
    }
}
