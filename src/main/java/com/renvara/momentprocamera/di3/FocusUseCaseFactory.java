/*
 * Supplies a PhotoTakenUseCase from CameraModule.provideZoomUseCase, which takes no arguments, so
 * the factory holds only the module. Each get() calls the module again and rejects a null result.
 */
package com.renvara.momentprocamera.di3;

import com.renvara.momentprocamera.business.usecases.PhotoTakenUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FocusUseCaseFactory implements Factory<PhotoTakenUseCase> {
    private final CameraModule module;

    public FocusUseCaseFactory(CameraModule module) {
        this.module = module;
    }

    @Override
    public PhotoTakenUseCase get() {
        return provideFromModule(module);
    }

    public static FocusUseCaseFactory create(CameraModule module) {
        return new FocusUseCaseFactory(module);
    }

    /**
     * Has no providers to resolve, so it simply forwards to provideChecked.
     */
    public static PhotoTakenUseCase provideFromModule(CameraModule module) {
        return provideChecked(module);
    }

    public static PhotoTakenUseCase provideChecked(CameraModule module) {
        PhotoTakenUseCase photoTakenUseCase = module.provideZoomUseCase();
        // Throws NullPointerException if the module returns null.
        Preconditions.checkNotNull(photoTakenUseCase, "Cannot return null from a non-@Nullable @Provides method");
        return photoTakenUseCase;
    }
}
