/*
 * Produces a FirebaseDatabaseWrapper by calling RepositoryModule.provideDataSource, which takes no
 * arguments, so the module is the only input. get forwards to provideInstance and then to the
 * static proxy, which throws NullPointerException if the module yields null. Nothing is cached, so
 * each get calls the module again.
 */
package com.renvara.momentprocamera.persistence;

import com.renvara.momentprocamera.di.RepositoryModule;
import com.renvara.momentprocamera.persistence.store.FirebaseDatabaseWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the online source of the device knowledge base.
 */
public final class DataSourceFactory implements Factory<FirebaseDatabaseWrapper> {
  private final RepositoryModule module;

  public DataSourceFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public FirebaseDatabaseWrapper get() {
    return provideInstance(module);
  }

  public static DataSourceFactory create(RepositoryModule module) {
    return new DataSourceFactory(module);
  }

  public static FirebaseDatabaseWrapper provideInstance(RepositoryModule module) {
    return proxyProvideDataSource(module);
  }

  /** Proxies {@link RepositoryModule#provideDataSource}, rejecting a null result. */
  public static FirebaseDatabaseWrapper proxyProvideDataSource(RepositoryModule instance) {
    return Preconditions.checkNotNull(instance.provideDataSource(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
