/*
 * Supplies a GlPreviewRenderer from CameraModule.provideVideoConfig, which takes no arguments.
 * get() goes through provideFromModule to provideChecked, which calls the module anew each time
 * and rejects null.
 */
package com.renvara.momentprocamera.di3;

import com.renvara.momentprocamera.business.helpers.video.gl.preview.GlPreviewRenderer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VideoEncoderFactory implements Factory<GlPreviewRenderer> {
    private final CameraModule module;

    public VideoEncoderFactory(CameraModule module) {
        this.module = module;
    }

    @Override
    public GlPreviewRenderer get() {
        return provideFromModule(module);
    }

    public static VideoEncoderFactory create(CameraModule module) {
        return new VideoEncoderFactory(module);
    }

    /**
     * Has nothing to resolve, so it forwards straight to provideChecked.
     */
    public static GlPreviewRenderer provideFromModule(CameraModule module) {
        return provideChecked(module);
    }

    public static GlPreviewRenderer provideChecked(CameraModule module) {
        GlPreviewRenderer glPreviewRenderer = module.provideVideoConfig();
        // Throws NullPointerException when the module returns null.
        Preconditions.checkNotNull(glPreviewRenderer, "Cannot return null from a non-@Nullable @Provides method");
        return glPreviewRenderer;
    }
}
