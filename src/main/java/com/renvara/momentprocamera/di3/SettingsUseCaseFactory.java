/*
 * Supplies a GetCameraSettingsUseCase by passing a CameraSettingsRepository to
 * CameraModule.provideGetCameraSettingsUseCase. get() resolves the repository through
 * provideFromProvider and hands it to provideChecked, which calls the module and throws on null.
 * Each get() repeats the lookup and the module call.
 */
package com.renvara.momentprocamera.di3;

import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase;
import com.renvara.momentprocamera.persistence.repository.CameraSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SettingsUseCaseFactory implements Factory<GetCameraSettingsUseCase> {
    private final CameraModule module;
    /**
     * Source of the repository; it is resolved only when get() or provideFromProvider runs.
     */
    private final Provider<CameraSettingsRepository> settingsStoreProvider;

    public SettingsUseCaseFactory(CameraModule module, Provider<CameraSettingsRepository> settingsStoreProvider) {
        this.module = module;
        this.settingsStoreProvider = settingsStoreProvider;
    }

    @Override
    public GetCameraSettingsUseCase get() {
        return provideFromProvider(module, settingsStoreProvider);
    }

    public static SettingsUseCaseFactory create(CameraModule module, Provider<CameraSettingsRepository> settingsStoreProvider) {
        return new SettingsUseCaseFactory(module, settingsStoreProvider);
    }

    public static GetCameraSettingsUseCase provideFromProvider(CameraModule module,
                                                               Provider<CameraSettingsRepository> settingsStoreProvider) {
        return provideChecked(module, settingsStoreProvider.get());
    }

    /**
     * Entry point when the repository is already resolved; it keeps the null check.
     */
    public static GetCameraSettingsUseCase provideChecked(CameraModule module,
                                                          CameraSettingsRepository cameraSettingsRepository) {
        GetCameraSettingsUseCase getCameraSettingsUseCase = module.provideGetCameraSettingsUseCase(cameraSettingsRepository);
        // Throws NullPointerException if the module returns null.
        Preconditions.checkNotNull(getCameraSettingsUseCase, "Cannot return null from a non-@Nullable @Provides method");
        return getCameraSettingsUseCase;
    }
}
