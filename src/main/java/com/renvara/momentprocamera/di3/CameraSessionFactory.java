/*
 * Supplies a StorageHelper built by CameraModule.provideStorageHelper from a Context and a
 * UserPreferencesRepository. get() resolves both through their providers in provideFromProvider,
 * then provideChecked calls the module and refuses a null result. No result is stored, so every
 * get() builds the object from freshly requested dependencies.
 */
package com.renvara.momentprocamera.di3;

import android.content.Context;

import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository;
import com.renvara.momentprocamera.persistence.store.StorageHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CameraSessionFactory implements Factory<StorageHelper> {
    private final CameraModule module;
    private final Provider<Context> contextProvider;
    /**
     * Yields the UserPreferencesRepository that becomes the second argument to
     * provideStorageHelper.
     */
    private final Provider<UserPreferencesRepository> cameraDeviceProvider;

    public CameraSessionFactory(CameraModule module, Provider<Context> contextProvider,
                                Provider<UserPreferencesRepository> cameraDeviceProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.cameraDeviceProvider = cameraDeviceProvider;
    }

    @Override
    public StorageHelper get() {
        return provideFromProvider(module, contextProvider, cameraDeviceProvider);
    }

    public static CameraSessionFactory create(CameraModule module, Provider<Context> contextProvider,
                                              Provider<UserPreferencesRepository> cameraDeviceProvider) {
        return new CameraSessionFactory(module, contextProvider, cameraDeviceProvider);
    }

    public static StorageHelper provideFromProvider(CameraModule module, Provider<Context> contextProvider,
                                                    Provider<UserPreferencesRepository> cameraDeviceProvider) {
        // Context is requested before the repository, matching the module method's parameter
        // order; if the first lookup throws, the second is skipped.
        return provideChecked(module, contextProvider.get(), cameraDeviceProvider.get());
    }

    /**
     * Usable directly when both dependencies are already in hand; it applies the same null check.
     */
    public static StorageHelper provideChecked(CameraModule module, Context context,
                                               UserPreferencesRepository userPreferencesRepository) {
        StorageHelper storageHelper = module.provideStorageHelper(context, userPreferencesRepository);
        // Throws NullPointerException if the module returned null.
        Preconditions.checkNotNull(storageHelper, "Cannot return null from a non-@Nullable @Provides method");
        return storageHelper;
    }
}
