/*
 * Supplies a NextDualLensModeUseCase by passing a GetCameraSettingsUseCase to
 * CameraModule.provideNextDualLensModeUseCase. get() goes through provideFromProvider, which
 * resolves the settings provider, and then provideChecked, which calls the module and throws on
 * null. Nothing is kept between calls.
 */
package com.renvara.momentprocamera.di3;

import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase;
import com.renvara.momentprocamera.business.usecases.NextDualLensModeUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ExposureUseCaseFactory implements Factory<NextDualLensModeUseCase> {
    private final CameraModule module;
    /**
     * Provider of the only dependency; SettingsUseCaseFactory in this package is a Factory of the
     * same type.
     */
    private final Provider<GetCameraSettingsUseCase> settingsUseCaseProvider;

    public ExposureUseCaseFactory(CameraModule module, Provider<GetCameraSettingsUseCase> settingsUseCaseProvider) {
        this.module = module;
        this.settingsUseCaseProvider = settingsUseCaseProvider;
    }

    @Override
    public NextDualLensModeUseCase get() {
        return provideFromProvider(module, settingsUseCaseProvider);
    }

    public static ExposureUseCaseFactory create(CameraModule module, Provider<GetCameraSettingsUseCase> settingsUseCaseProvider) {
        return new ExposureUseCaseFactory(module, settingsUseCaseProvider);
    }

    public static NextDualLensModeUseCase provideFromProvider(CameraModule module,
                                                               Provider<GetCameraSettingsUseCase> settingsUseCaseProvider) {
        // The settings use case is fetched on each call, not once at construction.
        return provideChecked(module, settingsUseCaseProvider.get());
    }

    public static NextDualLensModeUseCase provideChecked(CameraModule module,
                                                                GetCameraSettingsUseCase getCameraSettingsUseCase) {
        NextDualLensModeUseCase nextDualLensModeUseCase = module.provideNextDualLensModeUseCase(getCameraSettingsUseCase);
        // A null module result throws NullPointerException here.
        Preconditions.checkNotNull(nextDualLensModeUseCase, "Cannot return null from a non-@Nullable @Provides method");
        return nextDualLensModeUseCase;
    }
}
