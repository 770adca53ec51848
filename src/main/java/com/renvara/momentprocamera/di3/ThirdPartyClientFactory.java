package com.renvara.momentprocamera.di3;

import c.b.c.a.c.a.a_2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies a_2 from provideResizeRenderer(), which takes no arguments. Each get() calls it again.
 */
public final class ThirdPartyClientFactory implements Factory<a_2> {
    private final CameraModule module;

    public ThirdPartyClientFactory(CameraModule module) {
        this.module = module;
    }

    @Override
    public a_2 get() {
        return provideFromModule(module);
    }

    public static ThirdPartyClientFactory create(CameraModule module) {
        return new ThirdPartyClientFactory(module);
    }

    public static a_2 provideFromModule(CameraModule module) {
        return provideChecked(module);
    }

    public static a_2 provideChecked(CameraModule module) {
        a_2 resizeRenderer = module.provideResizeRenderer();
        // A null a_2 throws NullPointerException here.
        Preconditions.checkNotNull(resizeRenderer, "Cannot return null from a non-@Nullable @Provides method");
        return resizeRenderer;
    }
}
