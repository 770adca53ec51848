/*
 * Each test opens MainActivity, hands the viewfinder a SurfaceTexture and waits until the settings
 * event bus reports CAMERA_IS_READY. It then acts through taps, manual sliders, volume keys or bus
 * events. Results are read from views, the preview CaptureRequest builder, renderer fields reached
 * by reflection, the stored camera settings and the files written. Every open registers a Consumer
 * that records event types in events, and helpers clear that list before each wait so an old event
 * cannot satisfy it. Only the first open in a test wipes the Paper store, so later opens and
 * comeBack see what earlier steps saved.
 */
package com.renvara.momentprocamera.feature.camera

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.hardware.camera2.CaptureRequest
import android.os.Looper
import android.text.Spanned
import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.camera.stub.StandInCameraDevice
import app.camera.stub.StandInDngWriter
import com.renvara.momentprocamera.MomentApplication
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.await
import com.renvara.momentprocamera.settle
import com.renvara.momentprocamera.base.data.storage.KeyValueDB
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager
import com.renvara.momentprocamera.persistence.repository.CameraSettingsRepository
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.data.domain.CameraSettingsEvent
import com.renvara.momentprocamera.data.domain.CameraSettingsEventType
import com.renvara.momentprocamera.feature.MainActivity
import com.renvara.momentprocamera.feature.camera.toolbar.CameraPreviewHeaderPanelPresenter
import com.renvara.momentprocamera.feature.cameraroll.view.CameraRollActivity
import com.renvara.momentprocamera.feature.settings.SettingsActivity
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem
import com.renvara.momentprocamera.utils.ui.UnderlinedTextView
import com.renvara.momentprocamera.utils.ui.widgets.GridLevelOverlayView
import com.renvara.momentprocamera.utils.ui.widgets.GridOverlayView
import io.paperdb.Paper
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import app.render.histogram.LuminocityHistogramRenderer
import app.render.histogram.RgbHistogramRenderer
import render.mode.RenderMode
import app.render.renderer.FocusPeakingFilter
import app.render.renderer.PassthroughRenderer
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowImageReader
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The camera screen's coordinator from MainActivity through the app's graph, on the stand-in
 * camera: the viewfinder's surface is handed over by hand (Robolectric draws no TextureView).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInCameraDevice.Session::class, StandInCameraDevice.JpegImage::class])
class CameraScreenTest {

    private val app = RuntimeEnvironment.getApplication() as MomentApplication
    /**
     * The four permissions open grants, in the order the overlay's grant button is expected to
     * request them.
     */
    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
    /**
     * A copy-on-write list lets await iterate while the bus consumer adds, whichever thread
     * delivers the events.
     */
    private val events = CopyOnWriteArrayList<CameraSettingsEventType>()
    /**
     * Whether this is initialized tells open if a screen has already been opened in the current
     * test.
     */
    private lateinit var launch: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var screen: CameraViewFragment

    /**
     * These getters read through the current screen, so they follow the new fragment after every
     * open.
     */
    private val preview get() = screen.cameraPreviewFragment.previewPresenter
    private val settings: CameraSettings get() = preview.getCameraSettingsUseCase.cameraSettings

    private fun open(granted: Boolean = true) {
        // Reopening within a test skips this block, keeping stored settings and the registered
        // camera.
        if (!::launch.isInitialized) { // the first screen of the test
            Paper.init(app)
            Paper.book().destroy()
            StandInCameraDevice.register(app)
        }
        if (granted) shadowOf(app).grantPermissions(*permissions)
        launch = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = launch.get()
        settle()
        // The cast fails if MainActivity shows any fragment other than the camera screen.
        screen = activity.mainFragment as CameraViewFragment
        preview.settingsEventBus.register(Consumer { events += it.type })
        // The camera is expected to start only once the viewfinder surface exists, so the surface
        // is supplied before waiting.
        surfaceUp()
        // Without permissions the camera never reports ready, so that test waits for PREVIEW_READY
        // itself.
        if (granted) ready()
    }

    private fun surfaceUp() = screen.cameraPreviewFragment.previewView!!.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1080, 1920)

    private fun ready() {
        events.clear()
        await { CameraSettingsEventType.CAMERA_IS_READY in events }
        settle()
    }

    private fun <T : View> find(id: Int): T = activity.findViewById(id)

    /** Back from another screen: the camera is opened anew. */
    private fun comeBack() {
        // Steps the activity from resumed to stopped and back, as when another screen covers it,
        // then supplies a new surface and waits for the camera again.
        launch.pause().stop().restart().start().resume()
        surfaceUp()
        ready()
    }

    /** The manual control's button, then its slider. */
    private fun slide(name: String, value: Float) {
        (find<View>(R.id.advancedCameraSettingsControls).findViewWithTag<View>(settings.findAdvancedOption(name)).parent as View).performClick()
        settle() // a single tap is told from a double one after a pause
        screen.cameraPreviewFooterPanelFragment.onSliderValueChange(value)
        settle(60) // the reload after the change has run
    }

    /** A volume-key press, the shutter drawn as it animates until the shot is sent. */
    private fun shoot() {
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        val canvas = Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        settle { find<View>(R.id.shutterButton).draw(canvas) }
    }

    /**
     * Reads the private rendererController field by name, so renaming that field breaks these
     * tests.
     */
    private fun renderer(): Any = ReflectionHelpers.getField(preview, "rendererController")

    private fun tap(id: Int) {
        find<View>(id).performClick()
        settle()
    }

    /**
     * The enabled icon marks the active panel; the result keeps this fixed order.
     */
    private fun selected(): List<Int> = listOf(R.id.imgRecordingInfo, R.id.imgLuminocityHist, R.id.imgRgbHist, R.id.imgWaveformHist)
            .filter { find<ImageView>(it).isEnabled }

    @Test
    fun permissionGrantStartsTheCamera() {
        open(granted = false)
        await { CameraSettingsEventType.PREVIEW_READY in events }
        settle()
        // Without permissions the overlay covers the preview.
        assertEquals(View.VISIBLE, find<View>(R.id.corePermissionsOverlay).visibility)
        tap(R.id.grantPermissionButton)
        assertEquals(permissions.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(app).grantPermissions(*permissions)
        events.clear()
        // The app is granted the permissions before the result arrives, so any later permission
        // check passes as well.
        activity.onRequestPermissionsResult(100, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
        await { CameraSettingsEventType.CAMERA_IS_READY in events }
        settle()
        assertEquals(View.GONE, find<View>(R.id.corePermissionsOverlay).visibility)
    }

    @Test
    fun modeSwitchSwapsTheToolbarAndTheLayoutAndFrontBackTurnsTheCamera() {
        open()
        tap(R.id.cameraModeButton)
        await { settings.isVideoMode }
        settle()
        assertEquals(View.VISIBLE, find<View>(R.id.fpsButton).visibility)
        assertEquals(View.GONE, find<View>(R.id.delayButton).visibility)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, find<View>(R.id.screenBlocker).layoutParams.height)

        tap(R.id.cameraModeButton)
        await { settings.isPhotoMode }
        settle()
        assertEquals(View.VISIBLE, find<View>(R.id.delayButton).visibility)
        assertEquals(View.GONE, find<View>(R.id.fpsButton).visibility)
        assertNotEquals(ViewGroup.LayoutParams.MATCH_PARENT, find<View>(R.id.screenBlocker).layoutParams.height)

        tap(R.id.invertCameraButton)
        // 0 is camera2's LENS_FACING_FRONT.
        await { screen.cameraPreviewFragment.getCameraFacing() == 0 }
        assertTrue(settings.isUsingFrontCamera)
    }

    @Test
    fun gridCyclesThroughItsModesAndOffHidesTheOverlays() {
        open()
        // The first tap turns the grid on, to SQUARE, which is also the first mode collected
        // below.
        tap(R.id.gridButton)
        val level = find<GridLevelOverlayView>(R.id.gridLevelOverlayView)
        level.updateDeviceTilt(180f, 5f) // flat, tipped 5 degrees: the macro level is off centre
        level.layout(0, 0, 200, 200) // as the display lays it out
        level.draw(Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)))
        assertNotEquals(ReflectionHelpers.getField<Any>(level, "centeredPaint"), ReflectionHelpers.getField<Any>(level, "usePaint"))
        // The current mode plus three more taps gives four entries: SQUARE, THRIRDS, GOLDEN, then
        // OFF.
        val modes = listOf(settings.gridMode()) + (2..4).map {
            tap(R.id.gridButton)
            settings.gridMode()
        }
        assertEquals(listOf(CameraSettings.GridMode.SQUARE, CameraSettings.GridMode.THRIRDS, CameraSettings.GridMode.GOLDEN,
                CameraSettings.GridMode.OFF), modes)
        assertEquals(View.INVISIBLE, find<View>(R.id.gridLevelOverlayView).visibility)
        assertEquals(View.INVISIBLE, find<GridOverlayView>(R.id.gridOverlayView).visibility)
    }

    @Test
    fun aSettingMessageHidesAfterAScreenClosedWhileOneShowed() {
        // Sends an ISO change on the bus, which shows the settings-changed message.
        fun message() = preview.settingsEventBus.execute(CameraSettingsEvent(CameraSettingsEventType.ADVANCED_SETTING_CHANGE, settings, "ISO"))
        fun shown() = find<View>(R.id.cameraSettingsChangedSnackbar).visibility == View.VISIBLE
        CameraPreviewHeaderPanelPresenter.snackbarShowing = false // Robolectric drops an earlier test's pending hide with its looper
        open()
        message()
        await { shown() }
        activity.finish() // before the message's three seconds are up
        launch.pause().stop().destroy()
        // Lets any hide still queued from the closed screen run before the next screen opens.
        settle(80)
        open()
        message()
        await { shown() }
        // 80 settle rounds must outlast the message's display time, so it must have hidden by
        // itself.
        settle(80)
        assertFalse(shown())
    }

    @Test
    fun timerCyclesAndIsKept() {
        open()
        val delays = (1..3).map {
            tap(R.id.delayButton)
            settings.delay()
        }
        // Three taps cycle 3 s, 10 s and back to none.
        assertEquals(listOf(3000, 10000, 0), delays)
        tap(R.id.delayButton)
        // A new repository reading from KeyValueDB sees 3000, which shows each tap is stored.
        assertEquals(3000, CameraSettingsRepository(KeyValueDB(app)).loadSettings().delay())
    }

    @Test
    fun volumeKeyShootsAfterTheTimersCountdown() {
        open()
        // One tap sets the 3000 ms timer.
        tap(R.id.delayButton)
        val shutter = find<View>(R.id.shutterButton)
        val canvas = Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        repeat(2) { // the second timed shot counts down as the first did
            events.clear()
            // onKeyDown returns true when the volume key is taken as a shutter press.
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
            var frames = 0
            // Each frame draws the shutter and advances the main looper by 20 ms; the loop stops
            // at SHOOT or after 2000 frames.
            while (CameraSettingsEventType.SHOOT !in events && frames++ < 2000) {
                shutter.draw(canvas)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(2)
            }
            // At least 60 frames rules out a shot fired without the countdown, and reaching 2000
            // means SHOOT never came.
            assertTrue("shot after $frames frames", frames in 60..1999)
            settle { shutter.draw(canvas) } // the shutter closes and the shot is saved
        }
    }

    @Test
    fun manualExposureGoesToTheCameraAndResetAllReturnsItToAuto() {
        open()
        // The same builder is read after the reset, so the preview must keep updating this one
        // instance.
        val request = preview.deviceCameraManager.previewRequestBuilder!!
        slide("ISO", 400f) // the shutter speed goes manual with it
        assertEquals(400, request.get(CaptureRequest.SENSOR_SENSITIVITY))
        assertEquals(CaptureRequest.CONTROL_AE_MODE_OFF, request.get(CaptureRequest.CONTROL_AE_MODE))
        // Exposure time is in nanoseconds: a shutter value of 125 gives 1,000,000,000 / 125 =
        // 8,000,000.
        assertEquals(1_000_000_000L / settings.settingValue("S").toLong(), request.get(CaptureRequest.SENSOR_EXPOSURE_TIME))
        assertEquals(400f, CameraSettingsRepository(KeyValueDB(app)).loadSettings().settingValue("ISO"))

        // RESET_ALL is sent straight on the bus; auto exposure must come back on the same builder.
        preview.settingsEventBus.execute(CameraSettingsEvent(CameraSettingsEventType.RESET_ALL, settings))
        await { request.get(CaptureRequest.CONTROL_AE_MODE) == CaptureRequest.CONTROL_AE_MODE_ON }
    }

    @Test
    fun evGoingManualShowsIsoAndShutterBackOnAuto() {
        open()
        // An underlined label marks an option that is under manual control.
        fun underlined(name: String) = find<View>(R.id.advancedCameraSettingsControls)
                .findViewWithTag<UnderlinedTextView>(settings.findAdvancedOption(name)).isShowLine
        slide("ISO", 400f)
        // Setting ISO by hand puts the shutter speed under manual control too, while EV stays
        // automatic.
        assertEquals(listOf(false, true, true), listOf("EV", "ISO", "S").map { underlined(it) })
        val iso = find<View>(R.id.advancedCameraSettingsControls).findViewWithTag<UnderlinedTextView>(settings.findAdvancedOption("ISO"))
        assertTrue("the value is in the app's font", (iso.text as Spanned).getSpans(0, iso.text.length, CalligraphyTypefaceSpan::class.java).isNotEmpty())
        slide("EV", 1f)
        // Setting EV by hand turns ISO and shutter back to automatic.
        assertEquals(listOf(true, false, false), listOf("EV", "ISO", "S").map { underlined(it) })
    }

    /** With exposure and focus by hand, each press sends its still straight as the preview stops. */
    @Test
    fun manualShotsEachSaveAPhoto() {
        open()
        slide("ISO", 400f)
        slide("WB", 5000f)
        slide("F", 0.5f)
        // Shots are counted by the files in locationFolder, expected at 1, 2 and then 3.
        val folder = app.userPreferencesRepository.preferences().locationFolder
        repeat(3) { shot ->
            shoot()
            await { folder.list()?.size == shot + 1 }
        }
    }

    @Test
    fun realTimePanelCyclesLuminosityRgbAndWaveform() {
        open()
        // Both histogram preferences are switched on before the switch to video, where the panel
        // is shown.
        app.userPreferencesRepository.run { setShowHistogram(true); setShowWaveformHistogram(true) }
        tap(R.id.cameraModeButton)
        await { settings.isVideoMode }
        settle()
        // Only luminosity and RGB have a renderer class to compare; for the other icons kinds
        // gives null and the check is skipped.
        val kinds = mapOf(R.id.imgLuminocityHist to LuminocityHistogramRenderer::class.java, R.id.imgRgbHist to RgbHistogramRenderer::class.java)
        // Reads the RenderMode held in the controller's private renderer field; its getRenderer()
        // may return null.
        fun fed() = ReflectionHelpers.getField<RenderMode>(renderer(), "renderer").getRenderer()?.javaClass
        val cycle = (1..3).map {
            tap(R.id.realTimeInfoFloatingContainer)
            // single() also checks that exactly one icon is enabled after each tap.
            selected().single().also { selected -> kinds[selected]?.let { assertEquals(it, fed()) } }
        }
        assertEquals(setOf(R.id.imgLuminocityHist, R.id.imgRgbHist, R.id.imgWaveformHist), cycle.toSet())

        // Leaves RGB selected so the next step can check that the choice survives the camera
        // reopening.
        while (selected() != listOf(R.id.imgRgbHist)) tap(R.id.realTimeInfoFloatingContainer)
        comeBack()
        assertEquals(RgbHistogramRenderer::class.java, fed())
    }

    @Test
    fun focusingByHandSendsTheLensDistanceAndShowsFocusPeaking() {
        open()
        app.userPreferencesRepository.setFocusPeakingRendererOn(true) // in Settings
        // Reopening the camera lets the preview take up a preference changed while it was running.
        comeBack()
        // Reaches the private filter of the controller's viewfinderProcessor by reflection.
        fun filter() = ReflectionHelpers.getField<Any>(ReflectionHelpers.getField(renderer(), "viewfinderProcessor"), "filter")
        fun distance() = preview.deviceCameraManager.previewRequestBuilder!!.get(CaptureRequest.LENS_FOCUS_DISTANCE)
        slide("F", 1f)
        assertEquals(0f, distance()) // infinity
        slide("F", 0.5f)
        assertEquals(4.75f, distance()) // half the lens's span of 0.5 to 10 diopters
        // Manual focus switches the viewfinder filter to focus peaking.
        assertTrue(filter() is FocusPeakingFilter)
        preview.onPreviewTapped(100f, 100f) // a tap on the viewfinder focuses by itself again
        settle()
        assertTrue(filter() is PassthroughRenderer)
    }

    @Test
    fun galleryOpensTheRollAndSettingsButtonOpensSettings() {
        open()
        tap(R.id.galleryButtonPreview)
        assertEquals(CameraRollActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        tap(R.id.settingsButton)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The button stays disabled after the tap while the settings screen opens.
        assertFalse(find<View>(R.id.settingsButton).isEnabled)
    }

    /**
     * A RAW+JPEG shot (Robolectric's ImageReader takes the frames under native graphics): the roll
     * reads its flash and lens from the JPEG, its aperture, ISO and shutter from the DNG.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [ShadowImageReader::class, StandInDngWriter::class])
    fun rawAndJpegShotCarryTheDetailsTheRollShows() {
        open()
        // One tap each on format, flash, external lens and wide lens sets up a RAW+JPEG shot with
        // automatic flash and the wide lens.
        listOf(R.id.formatButton, R.id.flashButton, R.id.externalLensButton, R.id.wideLensButton).forEach { tap(it) }
        shoot()
        // The JPEG is expected in locationFolder and the DNG in the folder that getPicturesPath
        // resolves to; the destructuring below relies on this order.
        val folders = listOf(app.userPreferencesRepository.preferences().locationFolder, File(DeviceCameraManager.getPicturesPath("IMG.jpg")).parentFile!!)
        // Each folder must hold exactly one file, the one from this shot.
        await { folders.all { it.list()?.size == 1 } }
        // backgroundHandler() must exist here; idling its looper finishes any work still queued on
        // the camera's thread.
        shadowOf(preview.backgroundHandler()!!.looper).idle() // both written on the camera's thread
        val (photo, raw) = folders.map { MediaItem.fromPath(it.listFiles()!!.single().path) }
        assertTrue("the roll pairs them as one RAW+JPEG item", photo.hasRawFile())
        assertEquals(listOf("Auto", "WIDE"), listOf(photo.getFlash(app), photo.getLensType(app)))
        assertEquals(listOf("f/1.8", "100", "1/100s"), listOf(raw.getFNumber(app), raw.getIso(app), raw.getShutterSpeed(app)))
    }
}
