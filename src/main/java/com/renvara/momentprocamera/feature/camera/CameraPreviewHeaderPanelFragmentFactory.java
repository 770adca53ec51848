/*
 * Supplies the CameraPreviewHeaderPanelFragment binding, the same type the injector in this
 * package stores as the header panel. Each get() passes the held module to the static provide
 * method, which forwards it to the proxy method that calls the module's
 * cameraPreviewHeaderPanelFragment().
 */
package com.renvara.momentprocamera.feature.camera;

import com.renvara.momentprocamera.feature.camera.toolbar.CameraPreviewHeaderPanelFragment;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CameraPreviewHeaderPanelFragmentFactory implements Factory<CameraPreviewHeaderPanelFragment> {
  private final CameraViewFactory module;

  public CameraPreviewHeaderPanelFragmentFactory(CameraViewFactory module) {
    this.module = module;
  }

  @Override
  public CameraPreviewHeaderPanelFragment get() {
    return provideCameraPreviewHeaderPanelFragment(module);
  }

  public static CameraPreviewHeaderPanelFragmentFactory create(CameraViewFactory module) {
    return new CameraPreviewHeaderPanelFragmentFactory(module);
  }

  public static CameraPreviewHeaderPanelFragment provideCameraPreviewHeaderPanelFragment(
      CameraViewFactory instance) {
    return proxyProvideCameraPreviewHeaderPanelFragment(instance);
  }

  public static CameraPreviewHeaderPanelFragment proxyProvideCameraPreviewHeaderPanelFragment(
      CameraViewFactory instance) {
    // Nothing is cached here: every call reaches the module again, and a null result throws a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.cameraPreviewHeaderPanelFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
