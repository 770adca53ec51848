/*
 * Supplies a DeviceRotationManager by giving a SensorManager and an OrientationChangeUseCase to
 * CameraModule.provideOrientationSensorHelper. get() runs provideFromProvider, which resolves both
 * providers, then provideChecked, which makes the module call and rejects null.
 * OrientationChangeUseCaseFactory supplies the second type, so if it backs that provider, a get()
 * here also runs it. Nothing is cached.
 */
package com.renvara.momentprocamera.di3;

import android.hardware.SensorManager;

import com.renvara.momentprocamera.business.helpers.DeviceRotationManager;
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SensorHelperFactory implements Factory<DeviceRotationManager> {
    private final CameraModule module;
    /**
     * Source of the SensorManager, the module's first argument.
     */
    private final Provider<SensorManager> sensorManagerProvider;
    /**
     * Source of the OrientationChangeUseCase, the module's second argument.
     */
    private final Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider;

    public SensorHelperFactory(CameraModule module, Provider<SensorManager> sensorManagerProvider, Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider) {
        this.module = module;
        this.sensorManagerProvider = sensorManagerProvider;
        this.orientationChangeUseCaseProvider = orientationChangeUseCaseProvider;
    }

    @Override
    public DeviceRotationManager get() {
        return provideFromProvider(module, sensorManagerProvider, orientationChangeUseCaseProvider);
    }

    public static SensorHelperFactory create(CameraModule module, Provider<SensorManager> sensorManagerProvider,
                                             Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider) {
        return new SensorHelperFactory(module, sensorManagerProvider, orientationChangeUseCaseProvider);
    }

    public static DeviceRotationManager provideFromProvider(CameraModule module, Provider<SensorManager> sensorManagerProvider,
                                                            Provider<OrientationChangeUseCase> orientationChangeUseCaseProvider) {
        // The SensorManager is fetched before the use case; an exception from it skips the second
        // lookup.
        return provideChecked(module, sensorManagerProvider.get(), orientationChangeUseCaseProvider.get());
    }

    public static DeviceRotationManager provideChecked(CameraModule module, SensorManager sensorManager,
                                                       OrientationChangeUseCase orientationChangeUseCase) {
        DeviceRotationManager deviceRotationManager = module.provideOrientationSensorHelper(sensorManager, orientationChangeUseCase);
        // Throws NullPointerException with this message on a null result.
        Preconditions.checkNotNull(deviceRotationManager, "Cannot return null from a non-@Nullable @Provides method");
        return deviceRotationManager;
    }
}
