/*
 * get() and provideInstance both route to proxyProvideSensorManager, which calls
 * SystemServiceProvider.getSensorManager on every request and fails through
 * Preconditions.checkNotNull on null, so a missing sensor service is caught when the value is
 * requested.
 */
package com.renvara.momentprocamera.di2;

import android.hardware.SensorManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory that supplies the SensorManager obtained from SystemServiceProvider.
 */
public final class SensorManagerFactory implements Factory<SensorManager> {
  /**
   * Provider queried on each get(); this factory keeps no SensorManager itself.
   */
  private final SystemServiceProvider module;

  public SensorManagerFactory(SystemServiceProvider module) {
    this.module = module;
  }

  @Override
  public SensorManager get() {
    return provideInstance(module);
  }

  /**
   * Static entry point equal to calling the constructor.
   */
  public static SensorManagerFactory create(SystemServiceProvider module) {
    return new SensorManagerFactory(module);
  }

  public static SensorManager provideInstance(SystemServiceProvider module) {
    return proxyProvideSensorManager(module);
  }

  /** Proxies {@link SystemServiceProvider#getSensorManager()}, rejecting a null result. */
  public static SensorManager proxyProvideSensorManager(SystemServiceProvider instance) {
    SensorManager manager = instance.getSensorManager();
    Preconditions.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method");
    return manager;
  }
}
