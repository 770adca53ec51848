/*
 * Produces an ActionCameraUseCase for the dependency graph by passing a SetCameraSettingsUseCase
 * from its provider to CameraModule.provideActionCameraUseCase. Control runs from get to
 * provideInstance to proxyProvideActionCameraUseCase. The two static entry points let a caller
 * start from a provider or from an already built setter without creating a factory object. Nothing
 * is stored between calls, so every get reads the provider again and asks the module for a new
 * result.
 */
package com.renvara.momentprocamera.modules;

import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase;
import com.renvara.momentprocamera.business.usecases.SetCameraSettingsUseCase;
import com.renvara.momentprocamera.di3.CameraModule;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ActionCameraUseCase over the settings setter.
 */
public final class ActionCameraUseCaseFactory implements Factory<ActionCameraUseCase> {
  private final CameraModule module;

  private final Provider<SetCameraSettingsUseCase> setCameraSettingsUseCaseProvider;

  /**
   * Only stores the module and the provider, so no dependency is fetched until get is called.
   */
  public ActionCameraUseCaseFactory(CameraModule module, Provider<SetCameraSettingsUseCase> setCameraSettingsUseCaseProvider) {
    this.module = module;
    this.setCameraSettingsUseCaseProvider = setCameraSettingsUseCaseProvider;
  }

  @Override
  public ActionCameraUseCase get() {
    return provideInstance(module, setCameraSettingsUseCaseProvider);
  }

  public static ActionCameraUseCaseFactory create(CameraModule module, Provider<SetCameraSettingsUseCase> setCameraSettingsUseCaseProvider) {
    return new ActionCameraUseCaseFactory(module, setCameraSettingsUseCaseProvider);
  }

  public static ActionCameraUseCase provideInstance(CameraModule module, Provider<SetCameraSettingsUseCase> setCameraSettingsUseCaseProvider) {
    return proxyProvideActionCameraUseCase(module, setCameraSettingsUseCaseProvider.get());
  }

  /** Proxies {@link CameraModule#provideActionCameraUseCase}, rejecting a null result. */
  public static ActionCameraUseCase proxyProvideActionCameraUseCase(CameraModule instance, SetCameraSettingsUseCase setCameraSettingsUseCase) {
    return Preconditions.checkNotNull(instance.provideActionCameraUseCase(setCameraSettingsUseCase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
