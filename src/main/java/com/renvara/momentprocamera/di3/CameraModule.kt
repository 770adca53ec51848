/*
 * Dagger module that tells the injector how to build the camera feature's objects: sensor and
 * location helpers, preview and waveform renderers, storage, the video recorder, the camera
 * manager and the use cases that read and change camera settings. Each provider builds one object
 * from arguments that Dagger resolves through the other providers here or through bindings
 * supplied elsewhere, such as CameraManager, SensorManager, Context and the repositories.
 * GetCameraSettingsUseCase, built from the settings repository, is the base that most
 * settings-related use cases receive. None of the providers carries a scope, so every injection
 * request runs the provider again and builds a new instance.
 */
package com.renvara.momentprocamera.di3

import android.content.Context
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import app.render.resize.ResizeRenderer
import app.render.renderer.WaveformRenderer
import com.google.android.gms.location.FusedLocationProviderClient
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager
import com.renvara.momentprocamera.business.helpers.DeviceCapabilitiesManager
import com.renvara.momentprocamera.business.helpers.DeviceRotationManager
import com.renvara.momentprocamera.business.helpers.LocationHelper
import com.renvara.momentprocamera.business.helpers.video.GenericPurposeVideoRecorder
import com.renvara.momentprocamera.business.helpers.video.gl.preview.GlPreviewRenderer
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase
import com.renvara.momentprocamera.business.usecases.CameraCapabilitiesUseCase
import com.renvara.momentprocamera.business.usecases.CaptureTakenUseCase
import com.renvara.momentprocamera.business.usecases.DeleteMediaUseCase
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase
import com.renvara.momentprocamera.business.usecases.NextDualLensModeUseCase
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase
import com.renvara.momentprocamera.business.usecases.PhotoTakenUseCase
import com.renvara.momentprocamera.business.usecases.ResetSettingsUseCase
import com.renvara.momentprocamera.business.usecases.SetCameraSettingsUseCase
import com.renvara.momentprocamera.business.usecases.SupportedFeaturesUseCase
import com.renvara.momentprocamera.business.usecases.SwitchCameraModeUseCase
import com.renvara.momentprocamera.business.usecases.VideoTakenUseCase
import com.renvara.momentprocamera.business.usecases.config.UpdateDeviceKnowledgeBaseUseCase
import com.renvara.momentprocamera.feature.audiometer.AudioMeter
import com.renvara.momentprocamera.feature.camera.controlpanel.WaveformRsHelper
import com.renvara.momentprocamera.feature.camera.preview.CameraPreviewRsHelper
import com.renvara.momentprocamera.persistence.repository.CameraSettingsRepository
import com.renvara.momentprocamera.persistence.repository.DeviceKnowledgeBaseRepository
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import com.renvara.momentprocamera.persistence.store.FirebaseDatabaseWrapper
import com.renvara.momentprocamera.persistence.store.StorageHelper
import dagger.Module
import dagger.Provides

@Module
class CameraModule {
    /**
     * The OrientationChangeUseCase argument comes from provideOrientationChangeUseCase below;
     * Dagger resolves it by type, not by where the provider is declared.
     */
    @Provides
    fun provideOrientationSensorHelper(sensorManager: SensorManager, orientationChangedUseCase: OrientationChangeUseCase) =
            DeviceRotationManager(sensorManager, orientationChangedUseCase)

    @Provides
    fun provideVideoConfig(): GlPreviewRenderer = GlPreviewRenderer()

    @Provides
    fun provideOrientationChangeUseCase() = OrientationChangeUseCase()

    /**
     * Dagger binds by return type and ignores the method name, so this method supplies
     * PhotoTakenUseCase wherever one is injected.
     */
    @Provides
    fun provideZoomUseCase() = PhotoTakenUseCase()

    @Provides
    fun provideResizeRenderer() = ResizeRenderer()

    /**
     * Like the photo provider above, this supplies VideoTakenUseCase by its return type.
     */
    @Provides
    fun provideFocusUseCase() = VideoTakenUseCase()

    @Provides
    fun provideLocationHelper(fusedLocationProviderClient: FusedLocationProviderClient) =
        LocationHelper(fusedLocationProviderClient)


    @Provides
    fun provideNextDualLensModeUseCase(getCameraSettingsUseCase: GetCameraSettingsUseCase) =
        NextDualLensModeUseCase(getCameraSettingsUseCase)

    /**
     * The manager is initialized inside the provider, so every consumer receives an instance on
     * which initialize() has already run. Because the binding is unscoped, each injection creates
     * and initializes a separate manager.
     */
    @Provides
    fun provideDeviceCameraManager(
        cameraManagerService: CameraManager,
        cameraCapabilitiesUseCase: CameraCapabilitiesUseCase,
        captureTakenUseCase: CaptureTakenUseCase,
        actionCameraUseCase: ActionCameraUseCase,
        getCameraSettingsUseCase: GetCameraSettingsUseCase,
        storageHelper: StorageHelper,
        userPreferencesRepository: UserPreferencesRepository,
        genericPurposeVideoRecorder: GenericPurposeVideoRecorder
    ): DeviceCameraManager = DeviceCameraManager(
        cameraManagerService, cameraCapabilitiesUseCase,
        captureTakenUseCase, actionCameraUseCase, getCameraSettingsUseCase, storageHelper, userPreferencesRepository, genericPurposeVideoRecorder
    ).apply { initialize() }

    /**
     * DeviceCameraManager and AudioMeter both depend on this recorder. Without a scope, each of
     * them receives its own recorder rather than a shared one.
     */
    @Provides
    fun provideGenericPurposeVideoRecorder(storageHelper: StorageHelper, userPreferencesRepository: UserPreferencesRepository) =
        GenericPurposeVideoRecorder(storageHelper, userPreferencesRepository)

    @Provides
    fun provideDeviceCapabilitiesManager(cameraManagerService: CameraManager) = DeviceCapabilitiesManager(cameraManagerService)

    @Provides
    fun provideSupportedFeaturesUseCase(deviceCapabilitiesManager: DeviceCapabilitiesManager) = SupportedFeaturesUseCase(deviceCapabilitiesManager)

    @Provides
    fun provideStorageHelper(context: Context, userPreferencesRepository: UserPreferencesRepository) =
        StorageHelper(
            context, userPreferencesRepository
        )

    @Provides
    fun provideCaptureTakenUseCase(getCameraSettingsUseCase: GetCameraSettingsUseCase) =
        CaptureTakenUseCase(getCameraSettingsUseCase)

    @Provides
    fun provideActionCameraUseCase(setCameraSettingsUseCase: SetCameraSettingsUseCase) =
        ActionCameraUseCase(setCameraSettingsUseCase)

    /**
     * Providing this use case has side effects on the getter that is passed in. The new setter is
     * registered with the getter first, and only then is the getter run once with a null argument.
     * Since the binding is unscoped, every request registers one more setter and runs the getter
     * again.
     */
    @Provides
    fun provideSetCameraSettingsUseCase(
        getCameraSettingsUseCase: GetCameraSettingsUseCase,
        cameraSettingsRepository: CameraSettingsRepository
    ): SetCameraSettingsUseCase {
        return SetCameraSettingsUseCase(cameraSettingsRepository, getCameraSettingsUseCase).also {
            getCameraSettingsUseCase.register(it)
            getCameraSettingsUseCase.execute(null)
        }
    }

    /**
     * Capabilities are derived from the current camera settings together with the user preferences
     * repository.
     */
    @Provides
    fun provideCameraCapabilitiesUseCase(
        getCameraSettingsUseCase: GetCameraSettingsUseCase,
        userPreferencesRepository: UserPreferencesRepository
    ): CameraCapabilitiesUseCase {
        return CameraCapabilitiesUseCase(
            getCameraSettingsUseCase,
            userPreferencesRepository
        )
    }

    /**
     * ResetSettingsUseCase applies its changes through ActionCameraUseCase, which in turn writes
     * through SetCameraSettingsUseCase. As a result, a reset also triggers the registration side
     * effect described above.
     */
    @Provides
    fun provideResetSettingsUseCase(
        actionCameraUseCase: ActionCameraUseCase,
        getCameraSettingsUseCase: GetCameraSettingsUseCase
    ) = ResetSettingsUseCase(actionCameraUseCase, getCameraSettingsUseCase)

    /**
     * The getter depends only on the repository, so building it never needs any of the other use
     * cases. This keeps the setter-to-getter dependency free of cycles.
     */
    @Provides
    fun provideGetCameraSettingsUseCase(cameraSettingsRepository: CameraSettingsRepository) =
        GetCameraSettingsUseCase(cameraSettingsRepository)

    /**
     * Switching mode combines writing settings with resetting them, and both dependencies come
     * from providers in this module.
     */
    @Provides
    fun provideSwitchCameraModeUseCase(
        setCameraSettingsUseCase: SetCameraSettingsUseCase,
        resetSettingsUseCase: ResetSettingsUseCase
    ) = SwitchCameraModeUseCase(setCameraSettingsUseCase, resetSettingsUseCase)

    @Provides
    fun provideDeleteMediaUseCase(storageHelper: StorageHelper) =
        DeleteMediaUseCase(storageHelper)

    /**
     * Supplies CameraPreviewRsHelper by its return type, created with no dependencies.
     */
    @Provides
    fun provideCameraPreviewPresenter() = CameraPreviewRsHelper()

    @Provides
    fun provideWaveformRsHelper(waveformRenderer: WaveformRenderer) =
        WaveformRsHelper(waveformRenderer)

    /**
     * The renderer chain runs from ResizeRenderer to WaveformRenderer and then to
     * WaveformRsHelper. Each link gets a fresh instance of the previous one.
     */
    @Provides
    fun provideWaveformRenderer(resizeRenderer: ResizeRenderer) = WaveformRenderer(resizeRenderer)

    @Provides
    fun provideAudioMeter(genericPurposeVideoRecorder: GenericPurposeVideoRecorder) = AudioMeter(genericPurposeVideoRecorder)

    /**
     * The constructor takes Context first, which is not the order the parameters are declared in
     * this provider.
     */
    @Provides
    fun provideUpdateDeviceKnowledgeBaseUseCase(
        firebaseDatabase: FirebaseDatabaseWrapper,
        deviceKnowledgeBaseRepository: DeviceKnowledgeBaseRepository,
        context: Context
    ) = UpdateDeviceKnowledgeBaseUseCase(
        context, firebaseDatabase,
        deviceKnowledgeBaseRepository
    )
}
