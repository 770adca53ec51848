/*
 * Supplies a SetCameraSettingsUseCase built by CameraModule.provideSetCameraSettingsUseCase from a
 * GetCameraSettingsUseCase and a CameraSettingsRepository. get() passes the two providers to
 * provideFromProvider, which resolves them, and provideChecked calls the module and rejects null.
 * SettingsUseCaseFactory builds the first type from a CameraSettingsRepository provider, so if it
 * backs that provider, a repository is requested twice per get(). Whether both lookups return one
 * object depends on the providers. No instance is kept between calls.
 */
package com.renvara.momentprocamera.di3;

import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase;
import com.renvara.momentprocamera.business.usecases.SetCameraSettingsUseCase;
import com.renvara.momentprocamera.persistence.repository.CameraSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SetCameraSettingsUseCaseFactory implements Factory<SetCameraSettingsUseCase> {
    private final CameraModule module;
    /**
     * Provider of the settings reader, which is passed first to the module.
     */
    private final Provider<GetCameraSettingsUseCase> settingsUseCaseProvider;
    /**
     * Provider of the CameraSettingsRepository, which is passed second.
     */
    private final Provider<CameraSettingsRepository> settingsStoreProvider;

    public SetCameraSettingsUseCaseFactory(CameraModule module, Provider<GetCameraSettingsUseCase> settingsUseCaseProvider,
                                           Provider<CameraSettingsRepository> settingsStoreProvider) {
        this.module = module;
        this.settingsUseCaseProvider = settingsUseCaseProvider;
        this.settingsStoreProvider = settingsStoreProvider;
    }

    @Override
    public SetCameraSettingsUseCase get() {
        return provideFromProvider(module, settingsUseCaseProvider, settingsStoreProvider);
    }

    public static SetCameraSettingsUseCaseFactory create(CameraModule module,
                                                         Provider<GetCameraSettingsUseCase> settingsUseCaseProvider,
                                                         Provider<CameraSettingsRepository> settingsStoreProvider) {
        return new SetCameraSettingsUseCaseFactory(module, settingsUseCaseProvider, settingsStoreProvider);
    }

    public static SetCameraSettingsUseCase provideFromProvider(CameraModule module,
                                                               Provider<GetCameraSettingsUseCase> settingsUseCaseProvider,
                                                               Provider<CameraSettingsRepository> settingsStoreProvider) {
        // Resolves the reader before the repository; a failure in the first lookup skips the
        // second.
        return provideChecked(module, settingsUseCaseProvider.get(), settingsStoreProvider.get());
    }

    /**
     * For callers that already hold both dependencies; it keeps the same null check as the
     * provider path.
     */
    public static SetCameraSettingsUseCase provideChecked(CameraModule module,
                                                          GetCameraSettingsUseCase getCameraSettingsUseCase,
                                                          CameraSettingsRepository cameraSettingsRepository) {
        SetCameraSettingsUseCase setCameraSettingsUseCase = module.provideSetCameraSettingsUseCase(getCameraSettingsUseCase, cameraSettingsRepository);
        // Turns a null result into a NullPointerException.
        Preconditions.checkNotNull(setCameraSettingsUseCase, "Cannot return null from a non-@Nullable @Provides method");
        return setCameraSettingsUseCase;
    }
}
