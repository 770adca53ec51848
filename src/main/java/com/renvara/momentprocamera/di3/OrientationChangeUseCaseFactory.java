/*
 * Supplies an OrientationChangeUseCase from the argument-free
 * CameraModule.provideOrientationChangeUseCase. get() forwards through provideFromModule to
 * provideChecked, which calls the module each time and throws on a null result; no instance is
 * cached here.
 */
package com.renvara.momentprocamera.di3;

import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * SensorHelperFactory in this package takes this type through a Provider.
 */
public final class OrientationChangeUseCaseFactory implements Factory<OrientationChangeUseCase> {
    private final CameraModule module;

    public OrientationChangeUseCaseFactory(CameraModule module) {
        this.module = module;
    }

    @Override
    public OrientationChangeUseCase get() {
        return provideFromModule(module);
    }

    public static OrientationChangeUseCaseFactory create(CameraModule module) {
        return new OrientationChangeUseCaseFactory(module);
    }

    public static OrientationChangeUseCase provideFromModule(CameraModule module) {
        return provideChecked(module);
    }

    public static OrientationChangeUseCase provideChecked(CameraModule module) {
        OrientationChangeUseCase orientationChangeUseCase = module.provideOrientationChangeUseCase();
        // A null from the module becomes a NullPointerException.
        Preconditions.checkNotNull(orientationChangeUseCase, "Cannot return null from a non-@Nullable @Provides method");
        return orientationChangeUseCase;
    }
}
