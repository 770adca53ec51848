/*
 * get() and provideInstance both delegate to proxyProvideLocationClient, which calls
 * SystemServiceProvider.getFusedLocationClient on every request and fails through
 * Preconditions.checkNotNull when the client is null, so a dependent never receives a null
 * location client.
 */
package com.renvara.momentprocamera.di2;

import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory that supplies the FusedLocationProviderClient instance produced by SystemServiceProvider.
 */
public final class LocationClientFactory implements Factory<FusedLocationProviderClient> {
  /**
   * Provider queried on each get(); whether repeated calls share one client depends on
   * getFusedLocationClient, not on this factory.
   */
  private final SystemServiceProvider module;

  public LocationClientFactory(SystemServiceProvider module) {
    this.module = module;
  }

  @Override
  public FusedLocationProviderClient get() {
    return provideInstance(module);
  }

  /**
   * Static entry point that builds the same factory as the constructor.
   */
  public static LocationClientFactory create(SystemServiceProvider module) {
    return new LocationClientFactory(module);
  }

  /**
   * Static path that gives a client without a factory object.
   */
  public static FusedLocationProviderClient provideInstance(SystemServiceProvider module) {
    return proxyProvideLocationClient(module);
  }

  /** Proxies {@link SystemServiceProvider#getFusedLocationClient()}, rejecting a null result. */
  public static FusedLocationProviderClient proxyProvideLocationClient(SystemServiceProvider instance) {
    FusedLocationProviderClient client = instance.getFusedLocationClient();
    Preconditions.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
    return client;
  }
}
