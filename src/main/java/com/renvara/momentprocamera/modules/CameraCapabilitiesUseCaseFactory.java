/*
 * Produces a CameraCapabilitiesUseCase from a GetCameraSettingsUseCase and a
 * UserPreferencesRepository, both taken from providers and passed to
 * CameraModule.provideCameraCapabilitiesUseCase. The path runs from get to provideInstance, which
 * reads both providers, and then to the null-checking static proxy. The providers are read on each
 * get rather than in the constructor, so building this factory creates no dependency. Each get
 * yields whatever the providers and the module return at that moment.
 */
package com.renvara.momentprocamera.modules;

import com.renvara.momentprocamera.business.usecases.CameraCapabilitiesUseCase;
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase;
import com.renvara.momentprocamera.di3.CameraModule;
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies CameraCapabilitiesUseCase.
 */
public final class CameraCapabilitiesUseCaseFactory implements Factory<CameraCapabilitiesUseCase> {
  private final CameraModule module;

  private final Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider;

  /**
   * The same repository type is also an input of DeviceCameraManagerFactory, so whether both
   * consumers see one repository depends on the provider bound here, not on this class.
   */
  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  public CameraCapabilitiesUseCaseFactory(CameraModule module, Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider, Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    this.module = module;
    this.getCameraSettingsUseCaseProvider = getCameraSettingsUseCaseProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
  }

  @Override
  public CameraCapabilitiesUseCase get() {
    return provideInstance(module, getCameraSettingsUseCaseProvider, userPreferencesRepositoryProvider);
  }

  public static CameraCapabilitiesUseCaseFactory create(CameraModule module, Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider, Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    return new CameraCapabilitiesUseCaseFactory(module, getCameraSettingsUseCaseProvider, userPreferencesRepositoryProvider);
  }

  public static CameraCapabilitiesUseCase provideInstance(CameraModule module, Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider, Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    // Java evaluates arguments left to right, so the settings getter is fetched before the
    // repository. If the first provider throws, the second is never called.
    return proxyProvideCameraCapabilitiesUseCase(module, getCameraSettingsUseCaseProvider.get(), userPreferencesRepositoryProvider.get());
  }

  /** Proxies {@link CameraModule#provideCameraCapabilitiesUseCase}, rejecting a null result. */
  public static CameraCapabilitiesUseCase proxyProvideCameraCapabilitiesUseCase(CameraModule instance, GetCameraSettingsUseCase getCameraSettingsUseCase, UserPreferencesRepository userPreferencesRepository) {
    return Preconditions.checkNotNull(instance.provideCameraCapabilitiesUseCase(getCameraSettingsUseCase, userPreferencesRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
