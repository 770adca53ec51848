/*
 * Produces a WaveformRsHelper by handing the WaveformRenderer from its provider to
 * CameraModule.provideWaveformRsHelper. get forwards to provideInstance, which reads the provider,
 * and then to the static proxy, which can also be called directly with a renderer in hand. No
 * instance is kept, so each get reads the provider and calls the module once more.
 */
package com.renvara.momentprocamera.modules;

import app.render.renderer.WaveformRenderer;
import com.renvara.momentprocamera.di3.CameraModule;
import com.renvara.momentprocamera.feature.camera.controlpanel.WaveformRsHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the WaveformRsHelper over a WaveformRenderer.
 */
public final class WaveformRsHelperFactory implements Factory<WaveformRsHelper> {
  private final CameraModule module;

  private final Provider<WaveformRenderer> waveformRendererProvider;

  public WaveformRsHelperFactory(CameraModule module, Provider<WaveformRenderer> waveformRendererProvider) {
    this.module = module;
    this.waveformRendererProvider = waveformRendererProvider;
  }

  @Override
  public WaveformRsHelper get() {
    return provideInstance(module, waveformRendererProvider);
  }

  public static WaveformRsHelperFactory create(CameraModule module, Provider<WaveformRenderer> waveformRendererProvider) {
    return new WaveformRsHelperFactory(module, waveformRendererProvider);
  }

  public static WaveformRsHelper provideInstance(CameraModule module, Provider<WaveformRenderer> waveformRendererProvider) {
    // If this provider is backed by WaveformRendererFactory, this read also pulls a
    // ResizeRenderer, so one helper request can reach three module methods.
    return proxyProvideWaveformRsHelper(module, waveformRendererProvider.get());
  }

  /** Proxies {@link CameraModule#provideWaveformRsHelper}, rejecting a null result. */
  public static WaveformRsHelper proxyProvideWaveformRsHelper(CameraModule instance, WaveformRenderer waveformRenderer) {
    return Preconditions.checkNotNull(instance.provideWaveformRsHelper(waveformRenderer), "Cannot return null from a non-@Nullable @Provides method");
  }
}
