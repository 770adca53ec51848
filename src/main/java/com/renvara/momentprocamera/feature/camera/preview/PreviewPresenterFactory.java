/*
 * Supplies the camera preview presenter to Dagger's dependency graph. It keeps seventeen Providers
 * and a CameraPreviewPresenterFactory that it uses as-is. The Providers cover camera mode
 * switching, reading, writing and resetting settings, capture callbacks, rotation, location,
 * rendering, analytics and two helpers. On get(), createPresenter resolves every Provider once in
 * parameter order. proxyCreatePreviewPresenter then passes the seventeen values to
 * createCameraPreviewPresenter and turns a null result into an exception. All fields are final and
 * never reassigned, so this factory can be asked for presenters any number of times.
 */
package com.renvara.momentprocamera.feature.camera.preview;

import com.renvara.momentprocamera.base.presentation.BasePresenter;
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager;
import com.renvara.momentprocamera.business.helpers.DeviceRotationManager;
import com.renvara.momentprocamera.business.helpers.LocationHelper;
import com.renvara.momentprocamera.business.helpers.video.gl.preview.GlPreviewRenderer;
import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase;
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase;
import com.renvara.momentprocamera.business.usecases.NextDualLensModeUseCase;
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase;
import com.renvara.momentprocamera.business.usecases.PhotoTakenUseCase;
import com.renvara.momentprocamera.business.usecases.ResetSettingsUseCase;
import com.renvara.momentprocamera.business.usecases.SetCameraSettingsUseCase;
import com.renvara.momentprocamera.business.usecases.SwitchCameraModeUseCase;
import com.renvara.momentprocamera.business.usecases.VideoTakenUseCase;
import com.renvara.momentprocamera.analytics.AnalyticsTracker;
import com.renvara.momentprocamera.feature.camera.controlpanel.WaveformRsHelper;
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The concrete presenter type stays hidden behind BasePresenter; callers depend only on the base
 * type.
 */
public final class PreviewPresenterFactory implements Factory<BasePresenter> {
  /**
   * Not wrapped in a Provider, so a single CameraPreviewPresenterFactory instance serves every
   * presenter this factory produces.
   */
  private final CameraPreviewPresenterFactory cameraPreviewPresenterFactory;

  /**
   * This and the following Providers are kept unresolved; nothing is fetched from them until get()
   * runs, so building this factory builds no use case, helper or renderer.
   */
  private final Provider<SwitchCameraModeUseCase> switchCameraModeUseCaseProvider;

  private final Provider<PhotoTakenUseCase> photoTakenUseCaseProvider;

  private final Provider<ResetSettingsUseCase> resetSettingsUseCaseProvider;

  private final Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider;

  private final Provider<SetCameraSettingsUseCase> setCameraSettingsUseCaseProvider;

  private final Provider<NextDualLensModeUseCase> nextDualLensModeUseCaseProvider;

  private final Provider<ActionCameraUseCase> actionCameraUseCaseProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<DeviceRotationManager> deviceRotationManagerProvider;

  private final Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider;

  private final Provider<LocationHelper> locationHelperProvider;

  private final Provider<DeviceCameraManager> deviceCameraManagerProvider;

  private final Provider<GlPreviewRenderer> glPreviewRendererProvider;

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  private final Provider<VideoTakenUseCase> videoTakenUseCaseProvider;

  /**
   * The waveform helper's type comes from the controlpanel package, so moving or renaming it there
   * also affects this preview wiring.
   */
  private final Provider<WaveformRsHelper> waveformRsHelperProvider;

  /**
   * Last in every parameter list; any added dependency has to go into the constructor, create,
   * createPresenter, proxyCreatePreviewPresenter and the get() call alike, keeping one shared
   * order.
   */
  private final Provider<CameraPreviewRsHelper> cameraPreviewRsHelperProvider;

  /**
   * Assigns each argument unchecked; a null here goes unnoticed until get() dereferences it.
   */
  public PreviewPresenterFactory(CameraPreviewPresenterFactory cameraPreviewPresenterFactory,
      Provider<SwitchCameraModeUseCase> switchCameraModeUseCaseProvider,
      Provider<PhotoTakenUseCase> photoTakenUseCaseProvider,
      Provider<ResetSettingsUseCase> resetSettingsUseCaseProvider,
      Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider,
      Provider<SetCameraSettingsUseCase> setCameraSettingsUseCaseProvider,
      Provider<NextDualLensModeUseCase> nextDualLensModeUseCaseProvider,
      Provider<ActionCameraUseCase> actionCameraUseCaseProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<DeviceRotationManager> deviceRotationManagerProvider,
      Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider,
      Provider<LocationHelper> locationHelperProvider,
      Provider<DeviceCameraManager> deviceCameraManagerProvider,
      Provider<GlPreviewRenderer> glPreviewRendererProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<VideoTakenUseCase> videoTakenUseCaseProvider,
      Provider<WaveformRsHelper> waveformRsHelperProvider,
      Provider<CameraPreviewRsHelper> cameraPreviewRsHelperProvider) {
    // Plain assignments in declaration order; no value is resolved, copied or validated.
    this.cameraPreviewPresenterFactory = cameraPreviewPresenterFactory;
    this.switchCameraModeUseCaseProvider = switchCameraModeUseCaseProvider;
    this.photoTakenUseCaseProvider = photoTakenUseCaseProvider;
    this.resetSettingsUseCaseProvider = resetSettingsUseCaseProvider;
    this.getCameraSettingsUseCaseProvider = getCameraSettingsUseCaseProvider;
    this.setCameraSettingsUseCaseProvider = setCameraSettingsUseCaseProvider;
    this.nextDualLensModeUseCaseProvider = nextDualLensModeUseCaseProvider;
    this.actionCameraUseCaseProvider = actionCameraUseCaseProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.deviceRotationManagerProvider = deviceRotationManagerProvider;
    this.orientationChangeUseCaseProvider = orientationChangeUseCaseProvider;
    this.locationHelperProvider = locationHelperProvider;
    this.deviceCameraManagerProvider = deviceCameraManagerProvider;
    this.glPreviewRendererProvider = glPreviewRendererProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.videoTakenUseCaseProvider = videoTakenUseCaseProvider;
    this.waveformRsHelperProvider = waveformRsHelperProvider;
    this.cameraPreviewRsHelperProvider = cameraPreviewRsHelperProvider;
  }

  /**
   * Thin static wrapper over the constructor, taking the same eighteen arguments in the same
   * order; because every Provider type argument differs, a misplaced argument is a compile error
   * rather than a silent miswire.
   */
  public static PreviewPresenterFactory create(
      CameraPreviewPresenterFactory cameraPreviewPresenterFactory,
      Provider<SwitchCameraModeUseCase> switchCameraModeUseCaseProvider,
      Provider<PhotoTakenUseCase> photoTakenUseCaseProvider,
      Provider<ResetSettingsUseCase> resetSettingsUseCaseProvider,
      Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider,
      Provider<SetCameraSettingsUseCase> setCameraSettingsUseCaseProvider,
      Provider<NextDualLensModeUseCase> nextDualLensModeUseCaseProvider,
      Provider<ActionCameraUseCase> actionCameraUseCaseProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<DeviceRotationManager> deviceRotationManagerProvider,
      Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider,
      Provider<LocationHelper> locationHelperProvider,
      Provider<DeviceCameraManager> deviceCameraManagerProvider,
      Provider<GlPreviewRenderer> glPreviewRendererProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<VideoTakenUseCase> videoTakenUseCaseProvider,
      Provider<WaveformRsHelper> waveformRsHelperProvider,
      Provider<CameraPreviewRsHelper> cameraPreviewRsHelperProvider) {
    // Passes the arguments straight through; the factory holds no other state, so two factories
    // built from the same arguments behave the same.
    return new PreviewPresenterFactory(cameraPreviewPresenterFactory, switchCameraModeUseCaseProvider, photoTakenUseCaseProvider, resetSettingsUseCaseProvider, getCameraSettingsUseCaseProvider, setCameraSettingsUseCaseProvider, nextDualLensModeUseCaseProvider, actionCameraUseCaseProvider, userPreferencesRepositoryProvider, deviceRotationManagerProvider, orientationChangeUseCaseProvider, locationHelperProvider, deviceCameraManagerProvider, glPreviewRendererProvider, analyticsTrackerProvider, videoTakenUseCaseProvider, waveformRsHelperProvider, cameraPreviewRsHelperProvider);
  }

  /**
   * Static, so a caller holding the Providers can get a presenter without constructing this
   * factory; get() passes its own fields here.
   */
  public static BasePresenter createPresenter(
      CameraPreviewPresenterFactory cameraPreviewPresenterFactory,
      Provider<SwitchCameraModeUseCase> switchCameraModeUseCaseProvider,
      Provider<PhotoTakenUseCase> photoTakenUseCaseProvider,
      Provider<ResetSettingsUseCase> resetSettingsUseCaseProvider,
      Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider,
      Provider<SetCameraSettingsUseCase> setCameraSettingsUseCaseProvider,
      Provider<NextDualLensModeUseCase> nextDualLensModeUseCaseProvider,
      Provider<ActionCameraUseCase> actionCameraUseCaseProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<DeviceRotationManager> deviceRotationManagerProvider,
      Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider,
      Provider<LocationHelper> locationHelperProvider,
      Provider<DeviceCameraManager> deviceCameraManagerProvider,
      Provider<GlPreviewRenderer> glPreviewRendererProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<VideoTakenUseCase> videoTakenUseCaseProvider,
      Provider<WaveformRsHelper> waveformRsHelperProvider,
      Provider<CameraPreviewRsHelper> cameraPreviewRsHelperProvider) {
    // Resolves all seventeen Providers left to right before the presenter exists; a Provider that
    // throws stops the chain, leaving the later Providers unqueried and producing no presenter.
    return proxyCreatePreviewPresenter(cameraPreviewPresenterFactory, switchCameraModeUseCaseProvider.get(), photoTakenUseCaseProvider.get(), resetSettingsUseCaseProvider.get(), getCameraSettingsUseCaseProvider.get(), setCameraSettingsUseCaseProvider.get(), nextDualLensModeUseCaseProvider.get(), actionCameraUseCaseProvider.get(), userPreferencesRepositoryProvider.get(), deviceRotationManagerProvider.get(), orientationChangeUseCaseProvider.get(), locationHelperProvider.get(), deviceCameraManagerProvider.get(), glPreviewRendererProvider.get(), analyticsTrackerProvider.get(), videoTakenUseCaseProvider.get(), waveformRsHelperProvider.get(), cameraPreviewRsHelperProvider.get());
  }

  /**
   * Accepts already-resolved dependencies, so it can be called with concrete objects, skipping
   * Providers entirely.
   */
  public static BasePresenter proxyCreatePreviewPresenter(
      CameraPreviewPresenterFactory instance, SwitchCameraModeUseCase switchCameraModeUseCase,
      PhotoTakenUseCase photoTakenUseCase, ResetSettingsUseCase resetSettingsUseCase,
      GetCameraSettingsUseCase getCameraSettingsUseCase,
      SetCameraSettingsUseCase setCameraSettingsUseCase,
      NextDualLensModeUseCase nextDualLensModeUseCase, ActionCameraUseCase actionCameraUseCase,
      UserPreferencesRepository userPreferencesRepository,
      DeviceRotationManager deviceRotationManager,
      OrientationChangeUseCase orientationChangeUseCase, LocationHelper locationHelper,
      DeviceCameraManager deviceCameraManager, GlPreviewRenderer glPreviewRenderer,
      AnalyticsTracker analyticsTracker, VideoTakenUseCase videoTakenUseCase,
      WaveformRsHelper waveformRsHelper, CameraPreviewRsHelper cameraPreviewRsHelper) {
    // All construction decisions happen inside createCameraPreviewPresenter; this line only
    // forwards the seventeen values in parameter order.
    BasePresenter result = instance.createCameraPreviewPresenter(switchCameraModeUseCase, photoTakenUseCase, resetSettingsUseCase, getCameraSettingsUseCase, setCameraSettingsUseCase, nextDualLensModeUseCase, actionCameraUseCase, userPreferencesRepository, deviceRotationManager, orientationChangeUseCase, locationHelper, deviceCameraManager, glPreviewRenderer, analyticsTracker, videoTakenUseCase, waveformRsHelper, cameraPreviewRsHelper);
    // Preconditions.checkNotNull returns the same reference when it is non-null and otherwise
    // throws a NullPointerException with this message, so a null presenter never reaches the
    // injection site.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Entry point Dagger calls when the preview presenter is requested; each call re-resolves every
   * Provider and asks createCameraPreviewPresenter for a presenter again.
   */
  @Override
  public BasePresenter get() {
    return createPresenter(cameraPreviewPresenterFactory, switchCameraModeUseCaseProvider, photoTakenUseCaseProvider, resetSettingsUseCaseProvider, getCameraSettingsUseCaseProvider, setCameraSettingsUseCaseProvider, nextDualLensModeUseCaseProvider, actionCameraUseCaseProvider, userPreferencesRepositoryProvider, deviceRotationManagerProvider, orientationChangeUseCaseProvider, locationHelperProvider, deviceCameraManagerProvider, glPreviewRendererProvider, analyticsTrackerProvider, videoTakenUseCaseProvider, waveformRsHelperProvider, cameraPreviewRsHelperProvider);
  }
}
