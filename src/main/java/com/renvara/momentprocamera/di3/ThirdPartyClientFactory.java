/*
 * Supplies a ResizeRenderer straight from CameraModule, so the module reference is its only state.
 * get() forwards through provideFromModule to provideChecked.
 */
package com.renvara.momentprocamera.di3;

import app.render.resize.ResizeRenderer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies ResizeRenderer from provideResizeRenderer(), which takes no arguments. Each get() calls it again.
 */
public final class ThirdPartyClientFactory implements Factory<ResizeRenderer> {
    /**
     * Set once by the constructor; every lookup goes through this module instance.
     */
    private final CameraModule module;

    public ThirdPartyClientFactory(CameraModule module) {
        this.module = module;
    }

    @Override
    public ResizeRenderer get() {
        return provideFromModule(module);
    }

    public static ThirdPartyClientFactory create(CameraModule module) {
        return new ThirdPartyClientFactory(module);
    }

    /**
     * Has no dependencies to resolve, so it only forwards to provideChecked.
     */
    public static ResizeRenderer provideFromModule(CameraModule module) {
        return provideChecked(module);
    }

    public static ResizeRenderer provideChecked(CameraModule module) {
        ResizeRenderer resizeRenderer = module.provideResizeRenderer();
        // A null ResizeRenderer throws NullPointerException here.
        Preconditions.checkNotNull(resizeRenderer, "Cannot return null from a non-@Nullable @Provides method");
        return resizeRenderer;
    }
}
