/*
 * Builds a control-panel presenter on demand for Dagger's dependency graph. It holds eleven
 * Providers, one for each use case, helper, repository or tracker, plus one
 * CameraControlPanelPresenterFactory that it uses directly. Each get() call goes through
 * createPresenter, which pulls one value from every Provider in parameter order. It then goes
 * through proxyCreateControlPanelPresenter, which hands those values to
 * createControlPanelPresenter and rejects a null result. The fields never change after
 * construction, so repeated get() calls differ only in what the Providers themselves return.
 */
package com.renvara.momentprocamera.feature.camera.controlpanel;

import com.renvara.momentprocamera.base.presentation.BasePresenter;
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager;
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase;
import com.renvara.momentprocamera.business.usecases.CaptureTakenUseCase;
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase;
import com.renvara.momentprocamera.business.usecases.NextDualLensModeUseCase;
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase;
import com.renvara.momentprocamera.business.usecases.PhotoTakenUseCase;
import com.renvara.momentprocamera.business.usecases.VideoTakenUseCase;
import com.renvara.momentprocamera.business.usecases.config.UpdateDeviceKnowledgeBaseUseCase;
import com.renvara.momentprocamera.analytics.AnalyticsTracker;
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Exposes the presenter only as BasePresenter, so injection sites see the base type; the concrete
 * class is whatever createControlPanelPresenter returns.
 */
public final class ControlPanelPresenterFactory implements Factory<BasePresenter> {
  /**
   * Held as a plain object rather than a Provider, so every presenter built here comes from this
   * same CameraControlPanelPresenterFactory instance.
   */
  private final CameraControlPanelPresenterFactory cameraControlPanelPresenterFactory;

  /**
   * This and the Providers below are stored unresolved and queried only inside get(), so each
   * dependency is looked up per presenter rather than once when this factory is built.
   */
  private final Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider;

  private final Provider<ActionCameraUseCase> actionCameraUseCaseProvider;

  private final Provider<NextDualLensModeUseCase> nextDualLensModeUseCaseProvider;

  private final Provider<CaptureTakenUseCase> captureTakenUseCaseProvider;

  private final Provider<DeviceCameraManager> deviceCameraManagerProvider;

  private final Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider;

  private final Provider<PhotoTakenUseCase> photoTakenUseCaseProvider;

  private final Provider<UpdateDeviceKnowledgeBaseUseCase> updateDeviceKnowledgeBaseUseCaseProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  private final Provider<VideoTakenUseCase> videoTakenUseCaseProvider;

  /**
   * Stores each argument without checking it; a null Provider or instance surfaces only later, as
   * a NullPointerException when get() runs.
   */
  public ControlPanelPresenterFactory(
      CameraControlPanelPresenterFactory cameraControlPanelPresenterFactory,
      Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider,
      Provider<ActionCameraUseCase> actionCameraUseCaseProvider,
      Provider<NextDualLensModeUseCase> nextDualLensModeUseCaseProvider,
      Provider<CaptureTakenUseCase> captureTakenUseCaseProvider,
      Provider<DeviceCameraManager> deviceCameraManagerProvider,
      Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider,
      Provider<PhotoTakenUseCase> photoTakenUseCaseProvider,
      Provider<UpdateDeviceKnowledgeBaseUseCase> updateDeviceKnowledgeBaseUseCaseProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<VideoTakenUseCase> videoTakenUseCaseProvider) {
    // Plain field assignment in declaration order; nothing is resolved or validated here.
    this.cameraControlPanelPresenterFactory = cameraControlPanelPresenterFactory;
    this.getCameraSettingsUseCaseProvider = getCameraSettingsUseCaseProvider;
    this.actionCameraUseCaseProvider = actionCameraUseCaseProvider;
    this.nextDualLensModeUseCaseProvider = nextDualLensModeUseCaseProvider;
    this.captureTakenUseCaseProvider = captureTakenUseCaseProvider;
    this.deviceCameraManagerProvider = deviceCameraManagerProvider;
    this.orientationChangeUseCaseProvider = orientationChangeUseCaseProvider;
    this.photoTakenUseCaseProvider = photoTakenUseCaseProvider;
    this.updateDeviceKnowledgeBaseUseCaseProvider = updateDeviceKnowledgeBaseUseCaseProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.videoTakenUseCaseProvider = videoTakenUseCaseProvider;
  }

  /**
   * Static entry point that only forwards to the constructor in the same order; because all eleven
   * Provider type arguments differ, a swapped pair fails to compile rather than silently
   * miswiring.
   */
  public static ControlPanelPresenterFactory create(
      CameraControlPanelPresenterFactory cameraControlPanelPresenterFactory,
      Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider,
      Provider<ActionCameraUseCase> actionCameraUseCaseProvider,
      Provider<NextDualLensModeUseCase> nextDualLensModeUseCaseProvider,
      Provider<CaptureTakenUseCase> captureTakenUseCaseProvider,
      Provider<DeviceCameraManager> deviceCameraManagerProvider,
      Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider,
      Provider<PhotoTakenUseCase> photoTakenUseCaseProvider,
      Provider<UpdateDeviceKnowledgeBaseUseCase> updateDeviceKnowledgeBaseUseCaseProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<VideoTakenUseCase> videoTakenUseCaseProvider) {
    return new ControlPanelPresenterFactory(
        cameraControlPanelPresenterFactory,
        getCameraSettingsUseCaseProvider,
        actionCameraUseCaseProvider,
        nextDualLensModeUseCaseProvider,
        captureTakenUseCaseProvider,
        deviceCameraManagerProvider,
        orientationChangeUseCaseProvider,
        photoTakenUseCaseProvider,
        updateDeviceKnowledgeBaseUseCaseProvider,
        userPreferencesRepositoryProvider,
        analyticsTrackerProvider,
        videoTakenUseCaseProvider);
  }

  /**
   * Lets a caller build a presenter from Providers without holding a factory instance; get() calls
   * it with the stored fields.
   */
  public static BasePresenter createPresenter(
      CameraControlPanelPresenterFactory cameraControlPanelPresenterFactory,
      Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider,
      Provider<ActionCameraUseCase> actionCameraUseCaseProvider,
      Provider<NextDualLensModeUseCase> nextDualLensModeUseCaseProvider,
      Provider<CaptureTakenUseCase> captureTakenUseCaseProvider,
      Provider<DeviceCameraManager> deviceCameraManagerProvider,
      Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider,
      Provider<PhotoTakenUseCase> photoTakenUseCaseProvider,
      Provider<UpdateDeviceKnowledgeBaseUseCase> updateDeviceKnowledgeBaseUseCaseProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<VideoTakenUseCase> videoTakenUseCaseProvider) {
    // The Provider.get() calls run left to right in the listed order; if one throws, the remaining
    // Providers are not queried and no presenter is created.
    return proxyCreateControlPanelPresenter(cameraControlPanelPresenterFactory, getCameraSettingsUseCaseProvider.get(), actionCameraUseCaseProvider.get(), nextDualLensModeUseCaseProvider.get(), captureTakenUseCaseProvider.get(), deviceCameraManagerProvider.get(), orientationChangeUseCaseProvider.get(), photoTakenUseCaseProvider.get(), updateDeviceKnowledgeBaseUseCaseProvider.get(), userPreferencesRepositoryProvider.get(), analyticsTrackerProvider.get(), videoTakenUseCaseProvider.get());
  }

  /**
   * Takes already-resolved values, so it can be called directly with concrete objects instead of
   * Providers.
   */
  public static BasePresenter proxyCreateControlPanelPresenter(
      CameraControlPanelPresenterFactory instance, GetCameraSettingsUseCase getCameraSettingsUseCase,
      ActionCameraUseCase actionCameraUseCase,
      NextDualLensModeUseCase nextDualLensModeUseCase, CaptureTakenUseCase captureTakenUseCase,
      DeviceCameraManager deviceCameraManager,
      OrientationChangeUseCase orientationChangeUseCase, PhotoTakenUseCase photoTakenUseCase,
      UpdateDeviceKnowledgeBaseUseCase updateDeviceKnowledgeBaseUseCase,
      UserPreferencesRepository userPreferencesRepository, AnalyticsTracker analyticsTracker,
      VideoTakenUseCase videoTakenUseCase) {
    // The real construction logic lives in createControlPanelPresenter; this line only forwards
    // the eleven values in the same parameter order.
    BasePresenter result = instance.createControlPanelPresenter(getCameraSettingsUseCase, actionCameraUseCase, nextDualLensModeUseCase, captureTakenUseCase, deviceCameraManager, orientationChangeUseCase, photoTakenUseCase, updateDeviceKnowledgeBaseUseCase, userPreferencesRepository, analyticsTracker, videoTakenUseCase);
    // A null from createControlPanelPresenter becomes a NullPointerException carrying this message
    // instead of reaching the injection site; otherwise the same reference is returned unchanged.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Called by Dagger whenever the BasePresenter bound here is needed; each call reruns the whole
   * chain and asks createControlPanelPresenter for a presenter anew.
   */
  @Override
  public BasePresenter get() {
    return createPresenter(cameraControlPanelPresenterFactory, getCameraSettingsUseCaseProvider, actionCameraUseCaseProvider, nextDualLensModeUseCaseProvider, captureTakenUseCaseProvider, deviceCameraManagerProvider, orientationChangeUseCaseProvider, photoTakenUseCaseProvider, updateDeviceKnowledgeBaseUseCaseProvider, userPreferencesRepositoryProvider, analyticsTrackerProvider, videoTakenUseCaseProvider);
  }
}
