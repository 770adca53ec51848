/*
 * Produces a CameraPreviewRsHelper by calling CameraModule.provideCameraPreviewPresenter, which
 * takes no graph inputs. Despite the class name, the ResizeRenderer that WaveformRendererFactory
 * consumes does not come from here. get passes through provideInstance to the static proxy, which
 * throws NullPointerException on a null result. Nothing is stored, so every get calls the module
 * again.
 */
package com.renvara.momentprocamera.modules;

import com.renvara.momentprocamera.di3.CameraModule;
import com.renvara.momentprocamera.feature.camera.preview.CameraPreviewRsHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the CameraPreviewRsHelper (the module method keeps its older name).
 */
public final class ResizeRendererFactory implements Factory<CameraPreviewRsHelper> {
  private final CameraModule module;

  public ResizeRendererFactory(CameraModule module) {
    this.module = module;
  }

  @Override
  public CameraPreviewRsHelper get() {
    return provideInstance(module);
  }

  public static ResizeRendererFactory create(CameraModule module) {
    return new ResizeRendererFactory(module);
  }

  public static CameraPreviewRsHelper provideInstance(CameraModule module) {
    return proxyProvideCameraPreviewPresenter(module);
  }

  /** Proxies {@link CameraModule#provideCameraPreviewPresenter}, rejecting a null result. */
  public static CameraPreviewRsHelper proxyProvideCameraPreviewPresenter(CameraModule instance) {
    return Preconditions.checkNotNull(instance.provideCameraPreviewPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
