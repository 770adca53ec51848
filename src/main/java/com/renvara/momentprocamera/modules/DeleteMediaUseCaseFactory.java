/*
 * Produces a DeleteMediaUseCase by handing the StorageHelper from its provider to
 * CameraModule.provideDeleteMediaUseCase. get goes through provideInstance, which reads the
 * provider, to the static proxy, which throws NullPointerException on a null result. Nothing is
 * cached, so each get reads the provider and calls the module once more.
 */
package com.renvara.momentprocamera.modules;

import com.renvara.momentprocamera.business.usecases.DeleteMediaUseCase;
import com.renvara.momentprocamera.di3.CameraModule;
import com.renvara.momentprocamera.persistence.store.StorageHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies DeleteMediaUseCase.
 */
public final class DeleteMediaUseCaseFactory implements Factory<DeleteMediaUseCase> {
  private final CameraModule module;

  private final Provider<StorageHelper> storageHelperProvider;

  public DeleteMediaUseCaseFactory(CameraModule module, Provider<StorageHelper> storageHelperProvider) {
    this.module = module;
    this.storageHelperProvider = storageHelperProvider;
  }

  @Override
  public DeleteMediaUseCase get() {
    return provideInstance(module, storageHelperProvider);
  }

  public static DeleteMediaUseCaseFactory create(CameraModule module, Provider<StorageHelper> storageHelperProvider) {
    return new DeleteMediaUseCaseFactory(module, storageHelperProvider);
  }

  /**
   * StorageHelper is also an input of DeviceCameraManagerFactory. Whether both receive one helper
   * is decided by the provider passed in, not here.
   */
  public static DeleteMediaUseCase provideInstance(CameraModule module, Provider<StorageHelper> storageHelperProvider) {
    return proxyProvideDeleteMediaUseCase(module, storageHelperProvider.get());
  }

  /** Proxies {@link CameraModule#provideDeleteMediaUseCase}, rejecting a null result. */
  public static DeleteMediaUseCase proxyProvideDeleteMediaUseCase(CameraModule instance, StorageHelper storageHelper) {
    return Preconditions.checkNotNull(instance.provideDeleteMediaUseCase(storageHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
