/*
 * Supplies a GenericPurposeVideoRecorder from CameraModule.provideGenericPurposeVideoRecorder,
 * given a StorageHelper and a UserPreferencesRepository. get() hands both providers to
 * provideFromProvider, which resolves them, and provideChecked calls the module and rejects null.
 * CameraSessionFactory supplies StorageHelper from its own UserPreferencesRepository provider, so
 * if it backs the first provider, a single get() here requests a repository twice. Whether both
 * requests return one object depends on the providers. No result is cached.
 */
package com.renvara.momentprocamera.di3;

import com.renvara.momentprocamera.business.helpers.video.GenericPurposeVideoRecorder;
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository;
import com.renvara.momentprocamera.persistence.store.StorageHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class VideoRecorderFactory implements Factory<GenericPurposeVideoRecorder> {
    private final CameraModule module;
    /**
     * Yields the StorageHelper, which is passed first to the module.
     */
    private final Provider<StorageHelper> cameraSessionProvider;
    /**
     * Yields the UserPreferencesRepository, which is passed second.
     */
    private final Provider<UserPreferencesRepository> cameraDeviceProvider;

    public VideoRecorderFactory(CameraModule module, Provider<StorageHelper> cameraSessionProvider,
                                Provider<UserPreferencesRepository> cameraDeviceProvider) {
        this.module = module;
        this.cameraSessionProvider = cameraSessionProvider;
        this.cameraDeviceProvider = cameraDeviceProvider;
    }

    @Override
    public GenericPurposeVideoRecorder get() {
        return provideFromProvider(module, cameraSessionProvider, cameraDeviceProvider);
    }

    public static VideoRecorderFactory create(CameraModule module, Provider<StorageHelper> cameraSessionProvider,
                                              Provider<UserPreferencesRepository> cameraDeviceProvider) {
        return new VideoRecorderFactory(module, cameraSessionProvider, cameraDeviceProvider);
    }

    public static GenericPurposeVideoRecorder provideFromProvider(CameraModule module,
                                                                  Provider<StorageHelper> cameraSessionProvider,
                                                                  Provider<UserPreferencesRepository> cameraDeviceProvider) {
        // Storage is resolved before preferences; an exception in the first lookup skips the
        // second.
        return provideChecked(module, cameraSessionProvider.get(), cameraDeviceProvider.get());
    }

    /**
     * Usable when both objects are already resolved; it keeps the same null check.
     */
    public static GenericPurposeVideoRecorder provideChecked(CameraModule module, StorageHelper storageHelper,
                                                             UserPreferencesRepository userPreferencesRepository) {
        // The argument order must match provideGenericPurposeVideoRecorder(storage, preferences). The two types
        // differ, so swapping them will not compile.
        GenericPurposeVideoRecorder videoRecorder = module.provideGenericPurposeVideoRecorder(storageHelper, userPreferencesRepository);
        // A null recorder throws NullPointerException here instead of being returned.
        Preconditions.checkNotNull(videoRecorder, "Cannot return null from a non-@Nullable @Provides method");
        return videoRecorder;
    }
}
