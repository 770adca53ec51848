/*
 * Produces a WaveformRenderer by passing a ResizeRenderer from its provider to
 * CameraModule.provideWaveformRenderer. Together with WaveformRsHelperFactory it forms a chain: a
 * ResizeRenderer feeds the renderer made here, and a WaveformRenderer in turn feeds the
 * WaveformRsHelper made there. get goes through provideInstance, which reads the provider, to the
 * static proxy, which null-checks the module's result.
 */
package com.renvara.momentprocamera.modules;

import app.render.renderer.WaveformRenderer;
import app.render.resize.ResizeRenderer;
import com.renvara.momentprocamera.di3.CameraModule;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies a WaveformRenderer over a ResizeRenderer. Nothing is cached here.
 */
public final class WaveformRendererFactory implements Factory<WaveformRenderer> {
  private final CameraModule module;

  private final Provider<ResizeRenderer> resizeRendererProvider;

  public WaveformRendererFactory(CameraModule module, Provider<ResizeRenderer> resizeRendererProvider) {
    this.module = module;
    this.resizeRendererProvider = resizeRendererProvider;
  }

  @Override
  public WaveformRenderer get() {
    return provideInstance(module, resizeRendererProvider);
  }

  public static WaveformRendererFactory create(CameraModule module, Provider<ResizeRenderer> resizeRendererProvider) {
    return new WaveformRendererFactory(module, resizeRendererProvider);
  }

  public static WaveformRenderer provideInstance(CameraModule module, Provider<ResizeRenderer> resizeRendererProvider) {
    // The ResizeRenderer is requested on each call, so successive WaveformRenderers share one
    // resize renderer only if the provider returns the same object.
    return proxyProvideWaveformRenderer(module, resizeRendererProvider.get());
  }

  /** Proxies {@link CameraModule#provideWaveformRenderer}, rejecting a null result. */
  public static WaveformRenderer proxyProvideWaveformRenderer(CameraModule instance, ResizeRenderer resizeRenderer) {
    return Preconditions.checkNotNull(instance.provideWaveformRenderer(resizeRenderer), "Cannot return null from a non-@Nullable @Provides method");
  }
}
