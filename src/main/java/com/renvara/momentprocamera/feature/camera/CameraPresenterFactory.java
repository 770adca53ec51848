/*
 * Builds the camera screen's BasePresenter by handing eleven dependencies to the CameraViewFactory
 * module's createCameraViewPresenter method. The factory holds the module and one javax.inject
 * Provider per dependency. get() passes them all to the static provide method, which resolves each
 * Provider and gives the concrete objects to the proxy method. The proxy method calls the module
 * and rejects a null result. Nothing is cached: every get() resolves each Provider again and calls
 * the module again, so whether the presenter or its dependencies are shared depends on those
 * Providers and on the module.
 */
package com.renvara.momentprocamera.feature.camera;

import com.renvara.momentprocamera.base.presentation.BasePresenter;
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager;
import com.renvara.momentprocamera.business.helpers.DeviceRotationManager;
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase;
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase;
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase;
import com.renvara.momentprocamera.business.usecases.PhotoTakenUseCase;
import com.renvara.momentprocamera.business.usecases.SetCameraSettingsUseCase;
import com.renvara.momentprocamera.business.usecases.SwitchCameraModeUseCase;
import com.renvara.momentprocamera.feature.audiometer.AudioMeter;
import com.renvara.momentprocamera.persistence.repository.DeviceKnowledgeBaseRepository;
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CameraPresenterFactory implements Factory<BasePresenter> {
  /**
   * Module whose createCameraViewPresenter builds the presenter; it is held, not called, until
   * get() runs.
   */
  private final CameraViewFactory module;

  /**
   * Each Provider field is stored unresolved, so a dependency is obtained only when get() runs,
   * not when the factory is built.
   */
  private final Provider<ActionCameraUseCase> actionCameraUseCaseProvider;

  private final Provider<DeviceCameraManager> deviceCameraManagerProvider;

  private final Provider<SetCameraSettingsUseCase> setCameraSettingsUseCaseProvider;

  private final Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider;

  private final Provider<DeviceRotationManager> deviceRotationManagerProvider;

  private final Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider;

  private final Provider<PhotoTakenUseCase> photoTakenUseCaseProvider;

  private final Provider<AudioMeter> audioMeterProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<DeviceKnowledgeBaseRepository> deviceKnowledgeBaseRepositoryProvider;

  private final Provider<SwitchCameraModeUseCase> switchCameraModeUseCaseProvider;

  public CameraPresenterFactory(
      CameraViewFactory module,
      Provider<ActionCameraUseCase> actionCameraUseCaseProvider,
      Provider<DeviceCameraManager> deviceCameraManagerProvider,
      Provider<SetCameraSettingsUseCase> setCameraSettingsUseCaseProvider,
      Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider,
      Provider<DeviceRotationManager> deviceRotationManagerProvider,
      Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider,
      Provider<PhotoTakenUseCase> photoTakenUseCaseProvider,
      Provider<AudioMeter> audioMeterProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<DeviceKnowledgeBaseRepository> deviceKnowledgeBaseRepositoryProvider,
      Provider<SwitchCameraModeUseCase> switchCameraModeUseCaseProvider) {
    // Stores the references only; no Provider is resolved and nothing is null-checked here, so
    // building the factory cannot fail on a dependency.
    this.module = module;
    this.actionCameraUseCaseProvider = actionCameraUseCaseProvider;
    this.deviceCameraManagerProvider = deviceCameraManagerProvider;
    this.setCameraSettingsUseCaseProvider = setCameraSettingsUseCaseProvider;
    this.getCameraSettingsUseCaseProvider = getCameraSettingsUseCaseProvider;
    this.deviceRotationManagerProvider = deviceRotationManagerProvider;
    this.orientationChangeUseCaseProvider = orientationChangeUseCaseProvider;
    this.photoTakenUseCaseProvider = photoTakenUseCaseProvider;
    this.audioMeterProvider = audioMeterProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.deviceKnowledgeBaseRepositoryProvider = deviceKnowledgeBaseRepositoryProvider;
    this.switchCameraModeUseCaseProvider = switchCameraModeUseCaseProvider;
  }

  @Override
  public BasePresenter get() {
    // Passes the stored Providers in the same order the constructor received them; the static
    // method does the resolving.
    return provideCameraPresenter(module, actionCameraUseCaseProvider, deviceCameraManagerProvider, setCameraSettingsUseCaseProvider, getCameraSettingsUseCaseProvider, deviceRotationManagerProvider, orientationChangeUseCaseProvider, photoTakenUseCaseProvider, audioMeterProvider, userPreferencesRepositoryProvider, deviceKnowledgeBaseRepositoryProvider, switchCameraModeUseCaseProvider);
  }

  public static CameraPresenterFactory create(CameraViewFactory module,
      Provider<ActionCameraUseCase> actionCameraUseCaseProvider,
      Provider<DeviceCameraManager> deviceCameraManagerProvider,
      Provider<SetCameraSettingsUseCase> setCameraSettingsUseCaseProvider,
      Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider,
      Provider<DeviceRotationManager> deviceRotationManagerProvider,
      Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider,
      Provider<PhotoTakenUseCase> photoTakenUseCaseProvider,
      Provider<AudioMeter> audioMeterProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<DeviceKnowledgeBaseRepository> deviceKnowledgeBaseRepositoryProvider,
      Provider<SwitchCameraModeUseCase> switchCameraModeUseCaseProvider) {
    // create() and the constructor take identical parameters in identical order, so either one
    // builds the same factory.
    return new CameraPresenterFactory(module, actionCameraUseCaseProvider, deviceCameraManagerProvider, setCameraSettingsUseCaseProvider, getCameraSettingsUseCaseProvider, deviceRotationManagerProvider, orientationChangeUseCaseProvider, photoTakenUseCaseProvider, audioMeterProvider, userPreferencesRepositoryProvider, deviceKnowledgeBaseRepositoryProvider, switchCameraModeUseCaseProvider);
  }

  /**
   * Takes Providers rather than values so that all resolution happens in one place, immediately
   * before the module is called.
   */
  public static BasePresenter provideCameraPresenter(CameraViewFactory module,
      Provider<ActionCameraUseCase> actionCameraUseCaseProvider,
      Provider<DeviceCameraManager> deviceCameraManagerProvider,
      Provider<SetCameraSettingsUseCase> setCameraSettingsUseCaseProvider,
      Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider,
      Provider<DeviceRotationManager> deviceRotationManagerProvider,
      Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider,
      Provider<PhotoTakenUseCase> photoTakenUseCaseProvider,
      Provider<AudioMeter> audioMeterProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<DeviceKnowledgeBaseRepository> deviceKnowledgeBaseRepositoryProvider,
      Provider<SwitchCameraModeUseCase> switchCameraModeUseCaseProvider) {
    // Java evaluates arguments left to right, so the Providers are resolved in parameter order,
    // from the action camera use case first to the camera mode switch use case last. If any get()
    // throws, the later Providers are not resolved and the module is never called. A Provider that
    // returns null passes that null straight to the module, because only the module's result is
    // checked.
    return proxyProvideCameraPresenter(module, actionCameraUseCaseProvider.get(), deviceCameraManagerProvider.get(), setCameraSettingsUseCaseProvider.get(), getCameraSettingsUseCaseProvider.get(), deviceRotationManagerProvider.get(), orientationChangeUseCaseProvider.get(), photoTakenUseCaseProvider.get(), audioMeterProvider.get(), userPreferencesRepositoryProvider.get(), deviceKnowledgeBaseRepositoryProvider.get(), switchCameraModeUseCaseProvider.get());
  }

  public static BasePresenter proxyProvideCameraPresenter(CameraViewFactory instance,
      ActionCameraUseCase actionCameraUseCase, DeviceCameraManager deviceCameraManager,
      SetCameraSettingsUseCase setCameraSettingsUseCase,
      GetCameraSettingsUseCase getCameraSettingsUseCase,
      DeviceRotationManager deviceRotationManager,
      OrientationChangeUseCase orientationChangeUseCase, PhotoTakenUseCase photoTakenUseCase,
      AudioMeter audioMeter, UserPreferencesRepository userPreferencesRepository,
      DeviceKnowledgeBaseRepository deviceKnowledgeBaseRepository,
      SwitchCameraModeUseCase switchCameraModeUseCase) {
    // Only the presenter returned by the module is null-checked. A null makes checkNotNull throw a
    // NullPointerException with the message below, so callers of get() never receive null.
    return Preconditions.checkNotNull(
        instance.createCameraViewPresenter(actionCameraUseCase, deviceCameraManager, setCameraSettingsUseCase, getCameraSettingsUseCase, deviceRotationManager, orientationChangeUseCase, photoTakenUseCase, audioMeter, userPreferencesRepository, deviceKnowledgeBaseRepository, switchCameraModeUseCase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
