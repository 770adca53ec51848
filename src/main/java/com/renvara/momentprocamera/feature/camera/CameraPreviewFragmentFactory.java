/*
 * Supplies the CameraPreviewFragment binding from the CameraViewFactory module. get() goes through
 * the static provide method to the proxy method, which calls cameraPreviewFragment() on the module
 * each time and null-checks the result.
 */
package com.renvara.momentprocamera.feature.camera;

import com.renvara.momentprocamera.feature.camera.preview.CameraPreviewFragment;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CameraPreviewFragmentFactory implements Factory<CameraPreviewFragment> {
  private final CameraViewFactory module;

  public CameraPreviewFragmentFactory(CameraViewFactory module) {
    this.module = module;
  }

  @Override
  public CameraPreviewFragment get() {
    return provideCameraPreviewFragment(module);
  }

  public static CameraPreviewFragmentFactory create(CameraViewFactory module) {
    return new CameraPreviewFragmentFactory(module);
  }

  public static CameraPreviewFragment provideCameraPreviewFragment(CameraViewFactory instance) {
    return proxyProvideCameraPreviewFragment(instance);
  }

  public static CameraPreviewFragment proxyProvideCameraPreviewFragment(CameraViewFactory instance) {
    // A null fragment from the module ends in a NullPointerException with this message, not in a
    // null binding.
    return Preconditions.checkNotNull(
        instance.cameraPreviewFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
