package com.renvara.momentprocamera.di2;

import com.google.android.gms.location.b_2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory that supplies the b_2 instance produced by AppModule.
 */
public final class LocationClientFactory implements Factory<b_2> {
  private final AppModule module;

  public LocationClientFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public b_2 get() {
    // Each call goes back to the module, and nothing is stored here.
    return provideInstance(module);
  }

  public static LocationClientFactory create(AppModule module) {
    return new LocationClientFactory(module);
  }

  public static b_2 provideInstance(AppModule module) {
    return proxyProvideLocationClient(module);
  }

  /** Proxies {@link AppModule#provideLocationClient()}, rejecting a null result. */
  public static b_2 proxyProvideLocationClient(AppModule instance) {
    b_2 client = instance.provideLocationClient();
    // A null result from the module throws NullPointerException here.
    Preconditions.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
    return client;
  }
}
