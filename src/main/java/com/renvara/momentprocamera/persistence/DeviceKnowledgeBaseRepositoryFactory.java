/*
 * Produces a DeviceKnowledgeBaseRepository by handing the DBStorage from its provider to
 * RepositoryModule.provideDeviceKnowledgeBaseRepository. It shares the DBStorage input type with
 * the camera-settings and user-preferences repository factories in this package. DataSourceFactory
 * supplies a separate FirebaseDatabaseWrapper, which this repository does not receive here. get
 * runs through provideInstance, which reads the provider, to the static proxy, and each get
 * repeats both steps.
 */
package com.renvara.momentprocamera.persistence;

import com.renvara.base.data.storage.DBStorage;
import com.renvara.momentprocamera.di.RepositoryModule;
import com.renvara.momentprocamera.persistence.repository.DeviceKnowledgeBaseRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the DeviceKnowledgeBaseRepository over the given DBStorage.
 */
public final class DeviceKnowledgeBaseRepositoryFactory implements Factory<DeviceKnowledgeBaseRepository> {
  private final RepositoryModule module;

  private final Provider<DBStorage> dbStorageProvider;

  public DeviceKnowledgeBaseRepositoryFactory(RepositoryModule module, Provider<DBStorage> dbStorageProvider) {
    this.module = module;
    this.dbStorageProvider = dbStorageProvider;
  }

  @Override
  public DeviceKnowledgeBaseRepository get() {
    return provideInstance(module, dbStorageProvider);
  }

  public static DeviceKnowledgeBaseRepositoryFactory create(RepositoryModule module, Provider<DBStorage> dbStorageProvider) {
    return new DeviceKnowledgeBaseRepositoryFactory(module, dbStorageProvider);
  }

  public static DeviceKnowledgeBaseRepository provideInstance(RepositoryModule module, Provider<DBStorage> dbStorageProvider) {
    return proxyProvideDeviceKnowledgeBaseRepository(module, dbStorageProvider.get());
  }

  /** Proxies {@link RepositoryModule#provideDeviceKnowledgeBaseRepository}, rejecting a null result. */
  public static DeviceKnowledgeBaseRepository proxyProvideDeviceKnowledgeBaseRepository(RepositoryModule instance, DBStorage dbStorage) {
    // checkNotNull throws NullPointerException with this message when the module returns null, so
    // no null repository reaches a consumer.
    return Preconditions.checkNotNull(instance.provideDeviceKnowledgeBaseRepository(dbStorage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
