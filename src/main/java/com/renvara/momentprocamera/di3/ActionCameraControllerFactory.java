/*
 * Builds a ResetSettingsUseCase by handing an ActionCameraUseCase and a GetCameraSettingsUseCase
 * to CameraModule.provideResetSettingsUseCase. Control runs from get() to provideFromProvider,
 * which resolves both providers, and then to provideChecked, which calls the module and rejects a
 * null result. Nothing is cached, so each get() asks both providers and the module again.
 */
package com.renvara.momentprocamera.di3;

import com.renvara.momentprocamera.business.usecases.ActionCameraUseCase;
import com.renvara.momentprocamera.business.usecases.GetCameraSettingsUseCase;
import com.renvara.momentprocamera.business.usecases.ResetSettingsUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ActionCameraControllerFactory implements Factory<ResetSettingsUseCase> {
    /**
     * The module whose provide method does the construction; final, so every call uses this one
     * instance.
     */
    private final CameraModule module;
    private final Provider<ActionCameraUseCase> actionCameraUseCaseProvider;
    private final Provider<GetCameraSettingsUseCase> settingsUseCaseProvider;

    public ActionCameraControllerFactory(CameraModule module, Provider<ActionCameraUseCase> actionCameraUseCaseProvider,
                                         Provider<GetCameraSettingsUseCase> settingsUseCaseProvider) {
        this.module = module;
        this.actionCameraUseCaseProvider = actionCameraUseCaseProvider;
        this.settingsUseCaseProvider = settingsUseCaseProvider;
    }

    @Override
    public ResetSettingsUseCase get() {
        return provideFromProvider(module, actionCameraUseCaseProvider, settingsUseCaseProvider);
    }

    public static ActionCameraControllerFactory create(CameraModule module,
                                                       Provider<ActionCameraUseCase> actionCameraUseCaseProvider,
                                                       Provider<GetCameraSettingsUseCase> settingsUseCaseProvider) {
        return new ActionCameraControllerFactory(module, actionCameraUseCaseProvider, settingsUseCaseProvider);
    }

    public static ResetSettingsUseCase provideFromProvider(CameraModule module,
                                                               Provider<ActionCameraUseCase> actionCameraUseCaseProvider,
                                                               Provider<GetCameraSettingsUseCase> settingsUseCaseProvider) {
        // Both providers are resolved here, left to right, before the module is called; if
        // actionCameraUseCaseProvider.get() throws, settingsUseCaseProvider is never asked.
        return provideChecked(module, actionCameraUseCaseProvider.get(), settingsUseCaseProvider.get());
    }

    /**
     * Entry point for callers that already hold both use cases; it skips the provider lookups but
     * keeps the null check.
     */
    public static ResetSettingsUseCase provideChecked(CameraModule module,
                                                      ActionCameraUseCase actionCameraUseCase,
                                                      GetCameraSettingsUseCase getCameraSettingsUseCase) {
        ResetSettingsUseCase resetSettingsUseCase = module.provideResetSettingsUseCase(actionCameraUseCase, getCameraSettingsUseCase);
        // A null from the module throws NullPointerException with this message instead of reaching
        // the caller.
        Preconditions.checkNotNull(resetSettingsUseCase, "Cannot return null from a non-@Nullable @Provides method");
        return resetSettingsUseCase;
    }
}
