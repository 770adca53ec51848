/*
 * get() and provideInstance both route to proxyProvideCameraManager, which calls
 * SystemServiceProvider.getCameraManager on every request and fails through
 * Preconditions.checkNotNull when it returns null, so a missing camera service shows up when the
 * value is requested.
 */
package com.renvara.momentprocamera.di2;

import android.hardware.camera2.CameraManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory that hands out the camera2 CameraManager obtained from SystemServiceProvider.
 */
public final class CameraManagerFactory implements Factory<CameraManager> {
  /**
   * Provider queried on each get(); this factory keeps no CameraManager of its own.
   */
  private final SystemServiceProvider module;

  public CameraManagerFactory(SystemServiceProvider module) {
    this.module = module;
  }

  @Override
  public CameraManager get() {
    return provideInstance(module);
  }

  /**
   * Static entry point that builds the same factory as the constructor.
   */
  public static CameraManagerFactory create(SystemServiceProvider module) {
    return new CameraManagerFactory(module);
  }

  public static CameraManager provideInstance(SystemServiceProvider module) {
    return proxyProvideCameraManager(module);
  }

  /** Proxies {@link SystemServiceProvider#getCameraManager()}, rejecting a null result. */
  public static CameraManager proxyProvideCameraManager(SystemServiceProvider instance) {
    CameraManager manager = instance.getCameraManager();
    Preconditions.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method");
    return manager;
  }
}
