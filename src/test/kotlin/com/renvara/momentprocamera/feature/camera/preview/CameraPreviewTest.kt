package com.renvara.momentprocamera.feature.camera.preview

import android.Manifest
import android.content.Context
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.media.MediaScannerConnection
import app.camera.stub.StandInCameraDevice
import com.renvara.momentprocamera.MomentApplication
import com.renvara.momentprocamera.await
import com.renvara.momentprocamera.business.usecases.PhotoTakenUseCase
import com.renvara.momentprocamera.data.domain.CameraSettingsEvent
import com.renvara.momentprocamera.data.domain.CameraSettingsEventType
import com.renvara.momentprocamera.data.domain.media.Photo
import com.renvara.momentprocamera.feature.MainActivity
import com.renvara.momentprocamera.feature.camera.CameraViewFragment
import io.paperdb.Paper
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The device's media scanner: it reports each scanned file back (Robolectric's records it only). */
@Implements(MediaScannerConnection::class)
class CompletingMediaScanner {
    companion object {
        val scanned = CopyOnWriteArrayList<String>()

        @JvmStatic
        @Implementation
        protected fun scanFile(context: Context, paths: Array<String>, mimeTypes: Array<String>?,
                               callback: MediaScannerConnection.OnScanCompletedListener?) {
            scanned += paths
            paths.forEach { callback?.onScanCompleted(it, null) }
        }
    }
}

/**
 * The viewfinder of the camera screen on the stand-in camera, started from MainActivity through
 * the app's graph.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInCameraDevice.Session::class, StandInCameraDevice.JpegImage::class, CompletingMediaScanner::class])
class CameraPreviewTest {

    private val app = RuntimeEnvironment.getApplication() as MomentApplication

    private fun startPreview(events: MutableList<CameraSettingsEventType>): CameraPreviewFragment {
        Paper.init(app)
        Paper.book().destroy()
        StandInCameraDevice.register(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<CameraViewFragment>().single().cameraPreviewFragment
        await { fragment.isAdded && fragment.previewView != null }
        fragment.previewPresenter.settingsEventBus.register(Consumer { events += it.type })

        // The viewfinder's surface comes up (a device's hardware renderer does this); the screen then starts the camera
        fragment.previewView!!.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1080, 1920)
        await { CameraSettingsEventType.PREVIEW_READY in events }
        await { CameraSettingsEventType.CAMERA_IS_READY in events && CameraSettingsEventType.REOPEN in events }
        return fragment
    }

    @Test
    fun previewStartsOnTheCameraAndAShotSavesAJpegIntoTheAppFolder() {
        val events = CopyOnWriteArrayList<CameraSettingsEventType>()
        val fragment = startPreview(events)
        val photos = CopyOnWriteArrayList<Photo>()
        ReflectionHelpers.getField<PhotoTakenUseCase>(fragment.previewPresenter, "photoTakenUseCase").register(Consumer { photos += it })
        val manager = fragment.previewPresenter.deviceCameraManager
        assertNotNull(ReflectionHelpers.getField<Runnable?>(Shadow.extract(manager.session), "repeating")) // preview frames

        fragment.previewPresenter.settingsEventBus.execute(CameraSettingsEvent(CameraSettingsEventType.SHOOT))
        await { photos.isNotEmpty() }

        val file = File(photos[0].fileAbsolutePath)
        assertEquals(app.userPreferencesRepository.preferences().locationFolder, file.parentFile)
        assertTrue(file.name, Regex("IMG_\\d{8}_\\d{6}\\.\\d{3}\\.jpg").matches(file.name))
        assertEquals(0xD8.toByte(), file.readBytes()[1])
        assertEquals(listOf(file.path), CompletingMediaScanner.scanned) // added to the gallery
        await { ReflectionHelpers.getField<Runnable?>(Shadow.extract(manager.session), "repeating") != null } // the preview goes on
        fragment.stopCamera()
    }

    @Test
    fun manualControlsFromTheCoordinatorGoIntoThePreviewRequestInTheCamerasUnits() {
        val fragment = startPreview(CopyOnWriteArrayList())
        val request = fragment.previewPresenter.deviceCameraManager.previewRequestBuilder!!

        fragment.setIsoAndExposureTime(400, 16_666_666L)
        assertEquals(CaptureRequest.CONTROL_AE_MODE_OFF, request.get(CaptureRequest.CONTROL_AE_MODE))
        assertEquals(400, request.get(CaptureRequest.SENSOR_SENSITIVITY))
        assertEquals(16_666_666L, request.get(CaptureRequest.SENSOR_EXPOSURE_TIME))
        // EV range -12..12 steps of 1/6: +1 EV is 6 steps
        assertEquals(2f, fragment.getCameraMaxExposureCompensationValue())
        fragment.setExposureCompensation(1f)
        assertEquals(6, request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION))
        fragment.setWhiteBalanceTemperature(5000f)
        assertEquals(CaptureRequest.CONTROL_AWB_MODE_OFF, request.get(CaptureRequest.CONTROL_AWB_MODE))
        assertEquals(CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX, request.get(CaptureRequest.COLOR_CORRECTION_MODE))
        fragment.getCameraController().setAutoFocus(false)
        assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, request.get(CaptureRequest.CONTROL_AF_MODE))
        // full zoom: the 4032x3024 sensor cut by the largest digital zoom (8) around its centre
        fragment.setZoomLevel(1f)
        assertEquals(Rect(1764, 1323, 2268, 1701), request.get(CaptureRequest.SCALER_CROP_REGION))
        assertEquals(CameraCharacteristics.LENS_FACING_BACK, fragment.getCameraFacing())
        fragment.stopCamera()
    }
}
