/*
 * Produces a DeviceCameraManager by collecting eight dependencies from their providers and passing
 * them, with the module, to CameraModule.provideDeviceCameraManager. Three of these inputs, the
 * capabilities, capture-taken and action-camera use cases, are the types that
 * CameraCapabilitiesUseCaseFactory, CaptureTakenUseCaseFactory and ActionCameraUseCaseFactory in
 * this package produce. Depending on how the providers are bound, one request here can therefore
 * fan out into those factories. The path runs from get to provideInstance, which reads every
 * provider, and then to the static proxy, which null-checks the result. No instance is held
 * between calls, so each get repeats all eight provider reads and the module call.
 */
package com.renvara.momentprocamera.modules;

import android.hardware.camera2.CameraManager;
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager;
import com.renvara.momentprocamera.business.helpers.video.GenericPurposeVideoRecorder;
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase;
import com.renvara.momentprocamera.business.usecases.CameraCapabilitiesUseCase;
import com.renvara.momentprocamera.business.usecases.CaptureTakenUseCase;
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase;
import com.renvara.momentprocamera.di3.CameraModule;
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository;
import com.renvara.momentprocamera.persistence.store.StorageHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the DeviceCameraManager, initialized by the module.
 */
public final class DeviceCameraManagerFactory implements Factory<DeviceCameraManager> {
  private final CameraModule module;

  /**
   * Supplies the platform camera2 CameraManager, the only input here that is an Android framework
   * type rather than one of the app's own.
   */
  private final Provider<CameraManager> cameraManagerProvider;

  private final Provider<CameraCapabilitiesUseCase> cameraCapabilitiesUseCaseProvider;

  private final Provider<CaptureTakenUseCase> captureTakenUseCaseProvider;

  private final Provider<ActionCameraUseCase> actionCameraUseCaseProvider;

  /**
   * The manager receives the settings getter directly through this provider, and the capabilities
   * and capture-taken use cases also take this type. Whether they all share one object depends on
   * the binding.
   */
  private final Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider;

  private final Provider<StorageHelper> storageHelperProvider;

  /**
   * UserPreferencesRepository is likewise requested both here and by
   * CameraCapabilitiesUseCaseFactory.
   */
  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<GenericPurposeVideoRecorder> genericPurposeVideoRecorderProvider;

  /**
   * The constructor only stores the references and reads no provider, so creating the factory
   * builds none of the camera objects.
   */
  public DeviceCameraManagerFactory(CameraModule module, Provider<CameraManager> cameraManagerProvider, Provider<CameraCapabilitiesUseCase> cameraCapabilitiesUseCaseProvider, Provider<CaptureTakenUseCase> captureTakenUseCaseProvider, Provider<ActionCameraUseCase> actionCameraUseCaseProvider, Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider, Provider<StorageHelper> storageHelperProvider, Provider<UserPreferencesRepository> userPreferencesRepositoryProvider, Provider<GenericPurposeVideoRecorder> genericPurposeVideoRecorderProvider) {
    this.module = module;
    this.cameraManagerProvider = cameraManagerProvider;
    this.cameraCapabilitiesUseCaseProvider = cameraCapabilitiesUseCaseProvider;
    this.captureTakenUseCaseProvider = captureTakenUseCaseProvider;
    this.actionCameraUseCaseProvider = actionCameraUseCaseProvider;
    this.getCameraSettingsUseCaseProvider = getCameraSettingsUseCaseProvider;
    this.storageHelperProvider = storageHelperProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.genericPurposeVideoRecorderProvider = genericPurposeVideoRecorderProvider;
  }

  @Override
  public DeviceCameraManager get() {
    return provideInstance(module, cameraManagerProvider, cameraCapabilitiesUseCaseProvider, captureTakenUseCaseProvider, actionCameraUseCaseProvider, getCameraSettingsUseCaseProvider, storageHelperProvider, userPreferencesRepositoryProvider, genericPurposeVideoRecorderProvider);
  }

  public static DeviceCameraManagerFactory create(CameraModule module, Provider<CameraManager> cameraManagerProvider, Provider<CameraCapabilitiesUseCase> cameraCapabilitiesUseCaseProvider, Provider<CaptureTakenUseCase> captureTakenUseCaseProvider, Provider<ActionCameraUseCase> actionCameraUseCaseProvider, Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider, Provider<StorageHelper> storageHelperProvider, Provider<UserPreferencesRepository> userPreferencesRepositoryProvider, Provider<GenericPurposeVideoRecorder> genericPurposeVideoRecorderProvider) {
    return new DeviceCameraManagerFactory(module, cameraManagerProvider, cameraCapabilitiesUseCaseProvider, captureTakenUseCaseProvider, actionCameraUseCaseProvider, getCameraSettingsUseCaseProvider, storageHelperProvider, userPreferencesRepositoryProvider, genericPurposeVideoRecorderProvider);
  }

  public static DeviceCameraManager provideInstance(CameraModule module, Provider<CameraManager> cameraManagerProvider, Provider<CameraCapabilitiesUseCase> cameraCapabilitiesUseCaseProvider, Provider<CaptureTakenUseCase> captureTakenUseCaseProvider, Provider<ActionCameraUseCase> actionCameraUseCaseProvider, Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider, Provider<StorageHelper> storageHelperProvider, Provider<UserPreferencesRepository> userPreferencesRepositoryProvider, Provider<GenericPurposeVideoRecorder> genericPurposeVideoRecorderProvider) {
    // Arguments are evaluated left to right, so the providers are read in declaration order:
    // CameraManager first and the video recorder last. If one throws, the later ones are never
    // called and the module is not reached.
    return proxyProvideDeviceCameraManager(module, cameraManagerProvider.get(), cameraCapabilitiesUseCaseProvider.get(), captureTakenUseCaseProvider.get(), actionCameraUseCaseProvider.get(), getCameraSettingsUseCaseProvider.get(), storageHelperProvider.get(), userPreferencesRepositoryProvider.get(), genericPurposeVideoRecorderProvider.get());
  }

  /** Proxies {@link CameraModule#provideDeviceCameraManager}, rejecting a null result. */
  public static DeviceCameraManager proxyProvideDeviceCameraManager(CameraModule instance, CameraManager cameraManager, CameraCapabilitiesUseCase cameraCapabilitiesUseCase, CaptureTakenUseCase captureTakenUseCase, ActionCameraUseCase actionCameraUseCase, GetCameraSettingsUseCase getCameraSettingsUseCase, StorageHelper storageHelper, UserPreferencesRepository userPreferencesRepository, GenericPurposeVideoRecorder genericPurposeVideoRecorder) {
    // checkNotNull throws NullPointerException with this message if the module returns null, after
    // all eight dependencies have already been created.
    return Preconditions.checkNotNull(instance.provideDeviceCameraManager(cameraManager, cameraCapabilitiesUseCase, captureTakenUseCase, actionCameraUseCase, getCameraSettingsUseCase, storageHelper, userPreferencesRepository, genericPurposeVideoRecorder), "Cannot return null from a non-@Nullable @Provides method");
  }
}
