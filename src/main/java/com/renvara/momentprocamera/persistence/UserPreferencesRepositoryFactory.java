/*
 * Produces a UserPreferencesRepository by passing the DBStorage from its provider to
 * RepositoryModule.provideUserPreferencesRepository. This repository type is an input of both
 * CameraCapabilitiesUseCaseFactory and DeviceCameraManagerFactory. Nothing is cached here, so
 * those consumers share one repository only if the module or the binding around this factory
 * returns the same object. get runs through provideInstance to the null-checking static proxy,
 * reading the provider each time.
 */
package com.renvara.momentprocamera.persistence;

import com.renvara.base.data.storage.DBStorage;
import com.renvara.momentprocamera.di.RepositoryModule;
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the UserPreferencesRepository over the given DBStorage.
 */
public final class UserPreferencesRepositoryFactory implements Factory<UserPreferencesRepository> {
  private final RepositoryModule module;

  private final Provider<DBStorage> dbStorageProvider;

  public UserPreferencesRepositoryFactory(RepositoryModule module, Provider<DBStorage> dbStorageProvider) {
    this.module = module;
    this.dbStorageProvider = dbStorageProvider;
  }

  @Override
  public UserPreferencesRepository get() {
    return provideInstance(module, dbStorageProvider);
  }

  public static UserPreferencesRepositoryFactory create(RepositoryModule module, Provider<DBStorage> dbStorageProvider) {
    return new UserPreferencesRepositoryFactory(module, dbStorageProvider);
  }

  public static UserPreferencesRepository provideInstance(RepositoryModule module, Provider<DBStorage> dbStorageProvider) {
    // The DBStorage is requested on each call, so the repository receives whatever the provider
    // returns at that moment.
    return proxyProvideUserPreferencesRepository(module, dbStorageProvider.get());
  }

  /** Proxies {@link RepositoryModule#provideUserPreferencesRepository}, rejecting a null result. */
  public static UserPreferencesRepository proxyProvideUserPreferencesRepository(RepositoryModule instance, DBStorage dbStorage) {
    return Preconditions.checkNotNull(instance.provideUserPreferencesRepository(dbStorage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
