/*
 * Produces a CaptureTakenUseCase by passing a GetCameraSettingsUseCase from its provider to
 * CameraModule.provideCaptureTakenUseCase. get forwards to provideInstance, which resolves the
 * provider and calls the static proxy. The proxy alone suits callers that already hold a settings
 * getter. No instance is kept here, so each get repeats both the provider read and the module
 * call.
 */
package com.renvara.momentprocamera.modules;

import com.renvara.momentprocamera.business.usecases.CaptureTakenUseCase;
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase;
import com.renvara.momentprocamera.di3.CameraModule;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies CaptureTakenUseCase over the settings getter.
 */
public final class CaptureTakenUseCaseFactory implements Factory<CaptureTakenUseCase> {
  private final CameraModule module;

  private final Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider;

  /**
   * Stores the two references only; the provider is not read here.
   */
  public CaptureTakenUseCaseFactory(CameraModule module, Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider) {
    this.module = module;
    this.getCameraSettingsUseCaseProvider = getCameraSettingsUseCaseProvider;
  }

  @Override
  public CaptureTakenUseCase get() {
    return provideInstance(module, getCameraSettingsUseCaseProvider);
  }

  public static CaptureTakenUseCaseFactory create(CameraModule module, Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider) {
    return new CaptureTakenUseCaseFactory(module, getCameraSettingsUseCaseProvider);
  }

  public static CaptureTakenUseCase provideInstance(CameraModule module, Provider<GetCameraSettingsUseCase> getCameraSettingsUseCaseProvider) {
    return proxyProvideCaptureTakenUseCase(module, getCameraSettingsUseCaseProvider.get());
  }

  /** Proxies {@link CameraModule#provideCaptureTakenUseCase}, rejecting a null result. */
  public static CaptureTakenUseCase proxyProvideCaptureTakenUseCase(CameraModule instance, GetCameraSettingsUseCase getCameraSettingsUseCase) {
    // A null result from the module makes checkNotNull throw NullPointerException with this
    // message, so the failure surfaces when the object is requested.
    return Preconditions.checkNotNull(instance.provideCaptureTakenUseCase(getCameraSettingsUseCase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
