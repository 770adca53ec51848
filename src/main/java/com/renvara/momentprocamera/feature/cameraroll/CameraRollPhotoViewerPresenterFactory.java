/*
 * Builds the camera roll photo viewer's BasePresenter for Dagger by passing six dependencies to
 * the module's createPresenter. The constructor and create only store the module and one Provider
 * per dependency. get hands them to provideInstance, which resolves every Provider and then calls
 * proxyProvidePresenter. That method calls the module and rejects a null result. No presenter is
 * kept here, so each get repeats the whole chain, including every Provider lookup.
 */
package com.renvara.momentprocamera.feature.cameraroll;

import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase;
import com.renvara.momentprocamera.business.usecases.DeleteMediaUseCase;
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase;

import dagger.internal.Preconditions;

public final class CameraRollPhotoViewerPresenterFactory implements dagger.internal.Factory<com.renvara.momentprocamera.base.presentation.BasePresenter> {
  /**
   * Module whose createPresenter does the actual construction; it is not null-checked here, so a
   * null module fails with NullPointerException only once proxyProvidePresenter calls it.
   */
  private final CameraRollPresenterFactory module;

  /**
   * Dependencies are held as Providers rather than instances, so nothing is resolved when the
   * factory is built; each is asked for a value only inside provideInstance, once per get call.
   */
  private final javax.inject.Provider<DeleteMediaUseCase> deleteMediaUseCase;

  private final javax.inject.Provider<ActionCameraUseCase> actionCameraUseCase;

  private final javax.inject.Provider<GetCameraSettingsUseCase> getCameraSettingsUseCase;

  private final javax.inject.Provider<com.renvara.momentprocamera.persistence.store.StorageHelper> storageHelper;

  private final javax.inject.Provider<com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository> userPreferencesRepository;

  private final javax.inject.Provider<com.renvara.momentprocamera.analytics.AnalyticsTracker> analyticsTracker;

  /**
   * Stores the seven arguments without checking them; create is the static equivalent and returns
   * a new factory over the same references.
   */
  public CameraRollPhotoViewerPresenterFactory(CameraRollPresenterFactory module,
      javax.inject.Provider<DeleteMediaUseCase> deleteMediaUseCase, javax.inject.Provider<ActionCameraUseCase> actionCameraUseCase,
      javax.inject.Provider<GetCameraSettingsUseCase> getCameraSettingsUseCase, javax.inject.Provider<com.renvara.momentprocamera.persistence.store.StorageHelper> storageHelper,
      javax.inject.Provider<com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository> userPreferencesRepository, javax.inject.Provider<com.renvara.momentprocamera.analytics.AnalyticsTracker> analyticsTracker) {
    this.module=module;
    this.deleteMediaUseCase=deleteMediaUseCase;
    this.actionCameraUseCase=actionCameraUseCase;
    this.getCameraSettingsUseCase=getCameraSettingsUseCase;
    this.storageHelper=storageHelper;
    this.userPreferencesRepository=userPreferencesRepository;
    this.analyticsTracker=analyticsTracker;
  }

  @Override 
  public com.renvara.momentprocamera.base.presentation.BasePresenter get() {
    return provideInstance(module, deleteMediaUseCase, actionCameraUseCase, getCameraSettingsUseCase, storageHelper, userPreferencesRepository, analyticsTracker);
  }

  public static CameraRollPhotoViewerPresenterFactory create(CameraRollPresenterFactory module,
      javax.inject.Provider<DeleteMediaUseCase> deleteMediaUseCase, javax.inject.Provider<ActionCameraUseCase> actionCameraUseCase,
      javax.inject.Provider<GetCameraSettingsUseCase> getCameraSettingsUseCase, javax.inject.Provider<com.renvara.momentprocamera.persistence.store.StorageHelper> storageHelper,
      javax.inject.Provider<com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository> userPreferencesRepository, javax.inject.Provider<com.renvara.momentprocamera.analytics.AnalyticsTracker> analyticsTracker) {
    return new CameraRollPhotoViewerPresenterFactory(module, deleteMediaUseCase, actionCameraUseCase, getCameraSettingsUseCase, storageHelper, userPreferencesRepository, analyticsTracker);
  }

  /**
   * Java evaluates arguments left to right, so the Providers are queried in this order: delete,
   * action camera, settings, storage, preferences, analytics. If one throws, the later ones are
   * not queried and the module is never called.
   */
  public static com.renvara.momentprocamera.base.presentation.BasePresenter provideInstance(CameraRollPresenterFactory module,
      javax.inject.Provider<DeleteMediaUseCase> deleteMediaUseCase, javax.inject.Provider<ActionCameraUseCase> actionCameraUseCase,
      javax.inject.Provider<GetCameraSettingsUseCase> getCameraSettingsUseCase, javax.inject.Provider<com.renvara.momentprocamera.persistence.store.StorageHelper> storageHelper,
      javax.inject.Provider<com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository> userPreferencesRepository, javax.inject.Provider<com.renvara.momentprocamera.analytics.AnalyticsTracker> analyticsTracker) {
    return proxyProvidePresenter(module, deleteMediaUseCase.get(), actionCameraUseCase.get(), getCameraSettingsUseCase.get(), storageHelper.get(), userPreferencesRepository.get(), analyticsTracker.get());
  }

  /**
   * Lets callers build the presenter without a factory object when the values are already at hand.
   * checkNotNull throws NullPointerException with the given message if createPresenter returns
   * null, so get never hands back null.
   */
  public static com.renvara.momentprocamera.base.presentation.BasePresenter proxyProvidePresenter(
      CameraRollPresenterFactory instance, DeleteMediaUseCase deleteMediaUseCase,
      ActionCameraUseCase actionCameraUseCase, GetCameraSettingsUseCase getCameraSettingsUseCase,
      com.renvara.momentprocamera.persistence.store.StorageHelper storageHelper,
      com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository userPreferencesRepository,
      com.renvara.momentprocamera.analytics.AnalyticsTracker analyticsTracker) {
    return Preconditions.checkNotNull(instance.createPresenter(deleteMediaUseCase, actionCameraUseCase, getCameraSettingsUseCase, storageHelper, userPreferencesRepository, analyticsTracker), "Cannot return null from a non-@Nullable @Provides method");
  }
}
