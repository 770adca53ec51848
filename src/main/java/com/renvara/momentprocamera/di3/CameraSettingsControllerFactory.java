package com.renvara.momentprocamera.di3;

import com.renvara.momentprocamera.business.usecases.ResetSettingsUseCase;
import com.renvara.momentprocamera.business.usecases.SetCameraSettingsUseCase;
import com.renvara.momentprocamera.business.usecases.SwitchCameraModeUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a SwitchCameraModeUseCase built by CameraModule.provideSwitchCameraModeUseCase from a
 * SetCameraSettingsUseCase and a ResetSettingsUseCase. ActionCameraControllerFactory in this
 * package is a Factory of the second type, so if it backs that provider, one get() here also runs
 * its chain of lookups. provideFromProvider resolves both providers, provideChecked calls the
 * module and rejects null, and nothing is cached between calls.
 */
public final class CameraSettingsControllerFactory implements Factory<SwitchCameraModeUseCase> {
    private final CameraModule module;
    private final Provider<SetCameraSettingsUseCase> setCameraSettingsUseCaseProvider;
    /**
     * Provider of the ResetSettingsUseCase that becomes the module's second argument.
     */
    private final Provider<ResetSettingsUseCase> actionControllerProvider;

    public CameraSettingsControllerFactory(CameraModule module, Provider<SetCameraSettingsUseCase> setCameraSettingsUseCaseProvider,
                                           Provider<ResetSettingsUseCase> actionControllerProvider) {
        this.module = module;
        this.setCameraSettingsUseCaseProvider = setCameraSettingsUseCaseProvider;
        this.actionControllerProvider = actionControllerProvider;
    }

    @Override
    public SwitchCameraModeUseCase get() {
        return provideFromProvider(module, setCameraSettingsUseCaseProvider, actionControllerProvider);
    }

    public static CameraSettingsControllerFactory create(CameraModule module,
                                                         Provider<SetCameraSettingsUseCase> setCameraSettingsUseCaseProvider,
                                                         Provider<ResetSettingsUseCase> actionControllerProvider) {
        return new CameraSettingsControllerFactory(module, setCameraSettingsUseCaseProvider, actionControllerProvider);
    }

    public static SwitchCameraModeUseCase provideFromProvider(CameraModule module,
                                                              Provider<SetCameraSettingsUseCase> setCameraSettingsUseCaseProvider,
                                                              Provider<ResetSettingsUseCase> actionControllerProvider) {
        // Resolves the settings setter first and the reset use case second; an exception from the
        // first stops the second from being requested.
        return provideChecked(module, setCameraSettingsUseCaseProvider.get(), actionControllerProvider.get());
    }

    /**
     * Lets a caller that holds both use cases skip the providers while keeping the null check.
     */
    public static SwitchCameraModeUseCase provideChecked(CameraModule module,
                                                         SetCameraSettingsUseCase setCameraSettingsUseCase,
                                                         ResetSettingsUseCase resetSettingsUseCase) {
        SwitchCameraModeUseCase switchCameraModeUseCase = module.provideSwitchCameraModeUseCase(setCameraSettingsUseCase, resetSettingsUseCase);
        // Throws NullPointerException with this message when the module returns null.
        Preconditions.checkNotNull(switchCameraModeUseCase, "Cannot return null from a non-@Nullable @Provides method");
        return switchCameraModeUseCase;
    }
}
