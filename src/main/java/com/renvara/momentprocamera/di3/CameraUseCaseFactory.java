/*
 * Supplies a SupportedFeaturesUseCase from CameraModule.provideSupportedFeaturesUseCase, given a
 * DeviceCapabilitiesManager. The manager arrives through a Provider, and CameraHelperFactory in
 * this package is a Factory of that same type, so the two can chain. Each get() resolves the
 * manager and calls the module again, and a null result is rejected.
 */
package com.renvara.momentprocamera.di3;

import com.renvara.momentprocamera.business.helpers.DeviceCapabilitiesManager;
import com.renvara.momentprocamera.business.usecases.SupportedFeaturesUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CameraUseCaseFactory implements Factory<SupportedFeaturesUseCase> {
    private final CameraModule module;
    /**
     * Source of the DeviceCapabilitiesManager handed to the module on each call.
     */
    private final Provider<DeviceCapabilitiesManager> cameraHelperProvider;

    public CameraUseCaseFactory(CameraModule module, Provider<DeviceCapabilitiesManager> cameraHelperProvider) {
        this.module = module;
        this.cameraHelperProvider = cameraHelperProvider;
    }

    @Override
    public SupportedFeaturesUseCase get() {
        return provideFromProvider(module, cameraHelperProvider);
    }

    public static CameraUseCaseFactory create(CameraModule module, Provider<DeviceCapabilitiesManager> cameraHelperProvider) {
        return new CameraUseCaseFactory(module, cameraHelperProvider);
    }

    public static SupportedFeaturesUseCase provideFromProvider(CameraModule module,
                                                               Provider<DeviceCapabilitiesManager> cameraHelperProvider) {
        // Fetches the manager only at call time, not when the factory is constructed.
        return provideChecked(module, cameraHelperProvider.get());
    }

    public static SupportedFeaturesUseCase provideChecked(CameraModule module,
                                                          DeviceCapabilitiesManager deviceCapabilitiesManager) {
        SupportedFeaturesUseCase supportedFeaturesUseCase = module.provideSupportedFeaturesUseCase(deviceCapabilitiesManager);
        // A null from the module becomes a NullPointerException here.
        Preconditions.checkNotNull(supportedFeaturesUseCase, "Cannot return null from a non-@Nullable @Provides method");
        return supportedFeaturesUseCase;
    }
}
