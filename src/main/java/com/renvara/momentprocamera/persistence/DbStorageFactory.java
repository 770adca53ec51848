/*
 * Produces a DBStorage by passing a Context from its provider to
 * RepositoryModule.provideDbStorage. The camera-settings, device-knowledge-base and
 * user-preferences repository factories in this package each take a Provider<DBStorage>, so this
 * type sits beneath all three. get goes through provideInstance, which reads the Context, to the
 * static proxy, which throws NullPointerException on a null result.
 */
package com.renvara.momentprocamera.persistence;

import android.content.Context;
import com.renvara.base.data.storage.DBStorage;
import com.renvara.momentprocamera.di.RepositoryModule;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the DBStorage that the repositories keep their records in. Nothing is cached here.
 */
public final class DbStorageFactory implements Factory<DBStorage> {
  private final RepositoryModule module;

  private final Provider<Context> contextProvider;

  public DbStorageFactory(RepositoryModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DBStorage get() {
    return provideInstance(module, contextProvider);
  }

  public static DbStorageFactory create(RepositoryModule module, Provider<Context> contextProvider) {
    return new DbStorageFactory(module, contextProvider);
  }

  public static DBStorage provideInstance(RepositoryModule module, Provider<Context> contextProvider) {
    // The Context is fetched on each call, not held by the factory.
    return proxyProvideDbStorage(module, contextProvider.get());
  }

  /** Proxies {@link RepositoryModule#provideDbStorage}, rejecting a null result. */
  public static DBStorage proxyProvideDbStorage(RepositoryModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideDbStorage(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
