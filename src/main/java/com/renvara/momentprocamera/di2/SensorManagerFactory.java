package com.renvara.momentprocamera.di2;

import android.hardware.SensorManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory that supplies the SensorManager obtained from AppModule.
 */
public final class SensorManagerFactory implements Factory<SensorManager> {
  private final AppModule module;

  public SensorManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SensorManager get() {
    // Calls the module on every request, and this class stores nothing.
    return provideInstance(module);
  }

  public static SensorManagerFactory create(AppModule module) {
    return new SensorManagerFactory(module);
  }

  public static SensorManager provideInstance(AppModule module) {
    return proxyProvideSensorManager(module);
  }

  /** Proxies {@link AppModule#provideSensorManager()}, rejecting a null result. */
  public static SensorManager proxyProvideSensorManager(AppModule instance) {
    SensorManager manager = instance.provideSensorManager();
    // Throws NullPointerException when the module returns null.
    Preconditions.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method");
    return manager;
  }
}
