package com.renvara.momentprocamera.feature.camera.preview

import android.app.Application
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.media.MediaScannerConnection
import androidx.fragment.app.FragmentActivity
import app.camera.stub.StandInCameraDevice
import com.google.android.gms.location.LocationServices
import com.renvara.momentprocamera.analytics.FirebaseAnalyticsTracker
import com.renvara.momentprocamera.await
import com.renvara.momentprocamera.base.data.storage.KeyValueDB
import com.renvara.momentprocamera.base.presentation.BaseFragment
import com.renvara.momentprocamera.base.presentation.BaseFragmentMembersInjector
import com.renvara.momentprocamera.data.domain.CameraSettingsEventType
import com.renvara.momentprocamera.data.domain.media.Photo
import com.renvara.momentprocamera.di3.CameraModule
import com.renvara.momentprocamera.freshStore
import com.renvara.momentprocamera.persistence.repository.CameraSettingsRepository
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import dagger.android.AndroidInjector
import dagger.android.HasAndroidInjector
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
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
 * The viewfinder on the stand-in camera, its presenter built by CameraPreviewPresenterFactory from
 * the camera module's parts (the app graph is not joined yet).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = CameraPreviewTest.App::class,
        shadows = [StandInCameraDevice.Session::class, StandInCameraDevice.JpegImage::class, CompletingMediaScanner::class])
class CameraPreviewTest {

    class App : Application(), HasAndroidInjector {
        lateinit var presenter: CameraPreviewPresenter
        override fun androidInjector() = AndroidInjector<Any> { BaseFragmentMembersInjector.injectPresenter(it as BaseFragment, presenter) }
    }

    private val app = RuntimeEnvironment.getApplication() as App
    private val module = CameraModule()
    private val preferences by lazy { UserPreferencesRepository(KeyValueDB(app)) }
    private val photoTaken by lazy { module.provideZoomUseCase() } // after freshStore: its workers are the fresh ones

    private fun presenter(): CameraPreviewPresenter {
        val settingsRepository = CameraSettingsRepository(KeyValueDB(app))
        val settings = module.provideGetCameraSettingsUseCase(settingsRepository)
        val set = module.provideSetCameraSettingsUseCase(settings, settingsRepository)
        val action = module.provideActionCameraUseCase(set)
        val reset = module.provideResetSettingsUseCase(action, settings)
        val orientation = module.provideOrientationChangeUseCase()
        val storage = module.provideStorageHelper(app, preferences)
        val manager = module.provideDeviceCameraManager(app.getSystemService(CameraManager::class.java),
                module.provideCameraCapabilitiesUseCase(settings, preferences), module.provideCaptureTakenUseCase(settings),
                action, settings, storage, preferences, module.provideGenericPurposeVideoRecorder(storage, preferences))
        return CameraPreviewPresenterFactory().createCameraPreviewPresenter(module.provideSwitchCameraModeUseCase(set, reset),
                photoTaken, reset, settings, set, module.provideNextDualLensModeUseCase(settings), action, preferences,
                module.provideOrientationSensorHelper(app.getSystemService(SensorManager::class.java), orientation), orientation,
                module.provideLocationHelper(LocationServices.getFusedLocationProviderClient(app)), manager, module.provideVideoConfig(),
                FirebaseAnalyticsTracker(app), module.provideFocusUseCase(), module.provideWaveformRsHelper(module.provideWaveformRenderer(module.provideResizeRenderer())),
                module.provideCameraPreviewPresenter()) as CameraPreviewPresenter
    }

    @Test
    fun previewStartsOnTheCameraAndAShotSavesAJpegIntoTheAppFolder() {
        StandInCameraDevice.register(app)
        freshStore(app)
        app.presenter = presenter()
        val events = CopyOnWriteArrayList<CameraSettingsEventType>()
        app.presenter.settingsEventBus.register(Consumer { events += it.type })
        val photos = CopyOnWriteArrayList<Photo>()
        photoTaken.register(Consumer { photos += it })
        val fragment = CameraPreviewFragment.newInstance()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        fragment.previewView!!.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1080, 1920)
        await { CameraSettingsEventType.PREVIEW_READY in events }
        fragment.startCamera()
        val manager = app.presenter.deviceCameraManager
        await { CameraSettingsEventType.CAMERA_IS_READY in events && CameraSettingsEventType.REOPEN in events }
        assertNotNull(ReflectionHelpers.getField<Runnable?>(Shadow.extract(manager.session), "repeating")) // preview frames

        manager.takePicture()
        await { photos.isNotEmpty() }

        val file = File(photos[0].fileAbsolutePath)
        assertEquals(preferences.preferences().locationFolder, file.parentFile)
        assertEquals(listOf(file.path), CompletingMediaScanner.scanned) // added to the gallery
        assertTrue(file.name, Regex("IMG_\\d{8}_\\d{6}\\.\\d{3}\\.jpg").matches(file.name))
        assertEquals(0xD8.toByte(), file.readBytes()[1])
        fragment.stopCamera()
    }
}
