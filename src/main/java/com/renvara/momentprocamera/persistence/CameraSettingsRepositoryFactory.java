/*
 * Produces a CameraSettingsRepository by passing the DBStorage from its provider to
 * RepositoryModule.provideCameraSettingsRepository. DbStorageFactory in this package yields the
 * DBStorage type and caches nothing, so whether repositories share one storage depends on how the
 * provider given here is bound. get runs through provideInstance, which reads the provider, to the
 * static proxy, which throws NullPointerException on a null repository. Each get repeats both
 * steps.
 */
package com.renvara.momentprocamera.persistence;

import com.renvara.base.data.storage.DBStorage;
import com.renvara.momentprocamera.di.RepositoryModule;
import com.renvara.momentprocamera.persistence.repository.CameraSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the CameraSettingsRepository over the given DBStorage.
 */
public final class CameraSettingsRepositoryFactory implements Factory<CameraSettingsRepository> {
  private final RepositoryModule module;

  private final Provider<DBStorage> dbStorageProvider;

  /**
   * Holding the provider rather than a DBStorage defers whatever the provider does to make storage
   * until get is called.
   */
  public CameraSettingsRepositoryFactory(RepositoryModule module, Provider<DBStorage> dbStorageProvider) {
    this.module = module;
    this.dbStorageProvider = dbStorageProvider;
  }

  @Override
  public CameraSettingsRepository get() {
    return provideInstance(module, dbStorageProvider);
  }

  public static CameraSettingsRepositoryFactory create(RepositoryModule module, Provider<DBStorage> dbStorageProvider) {
    return new CameraSettingsRepositoryFactory(module, dbStorageProvider);
  }

  public static CameraSettingsRepository provideInstance(RepositoryModule module, Provider<DBStorage> dbStorageProvider) {
    return proxyProvideCameraSettingsRepository(module, dbStorageProvider.get());
  }

  /** Proxies {@link RepositoryModule#provideCameraSettingsRepository}, rejecting a null result. */
  public static CameraSettingsRepository proxyProvideCameraSettingsRepository(RepositoryModule instance, DBStorage dbStorage) {
    return Preconditions.checkNotNull(instance.provideCameraSettingsRepository(dbStorage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
