/*
 * Produces a VideoTakenUseCase through CameraModule.provideFocusUseCase, which takes no arguments,
 * so this factory depends on nothing but the module. get forwards to provideInstance and then to
 * the static proxy, which turns a null from the module into a NullPointerException. No instance is
 * kept, so each get calls the module anew.
 */
package com.renvara.momentprocamera.modules;

import com.renvara.momentprocamera.business.usecases.VideoTakenUseCase;
import com.renvara.momentprocamera.di3.CameraModule;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies VideoTakenUseCase (the module method keeps its older name).
 */
public final class VideoTakenUseCaseFactory implements Factory<VideoTakenUseCase> {
  private final CameraModule module;

  public VideoTakenUseCaseFactory(CameraModule module) {
    this.module = module;
  }

  @Override
  public VideoTakenUseCase get() {
    return provideInstance(module);
  }

  public static VideoTakenUseCaseFactory create(CameraModule module) {
    return new VideoTakenUseCaseFactory(module);
  }

  public static VideoTakenUseCase provideInstance(CameraModule module) {
    return proxyProvideFocusUseCase(module);
  }

  /** Proxies {@link CameraModule#provideFocusUseCase}, rejecting a null result. */
  public static VideoTakenUseCase proxyProvideFocusUseCase(CameraModule instance) {
    return Preconditions.checkNotNull(instance.provideFocusUseCase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
