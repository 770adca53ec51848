/*
 * Supplies the CameraControlPanelFragment binding by asking the CameraViewFactory module for it on
 * every get(), with no caching in this class. create() builds the factory, and get() delegates to
 * the static provide method, which delegates to the proxy method that calls the module and checks
 * the result for null.
 */
package com.renvara.momentprocamera.feature.camera;

import com.renvara.momentprocamera.feature.camera.controlpanel.CameraControlPanelFragment;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CameraControlPanelFragmentFactory implements Factory<CameraControlPanelFragment> {
  private final CameraViewFactory module;

  public CameraControlPanelFragmentFactory(CameraViewFactory module) {
    this.module = module;
  }

  @Override
  public CameraControlPanelFragment get() {
    return provideCameraControlPanelFragment(module);
  }

  public static CameraControlPanelFragmentFactory create(CameraViewFactory module) {
    return new CameraControlPanelFragmentFactory(module);
  }

  public static CameraControlPanelFragment provideCameraControlPanelFragment(
      CameraViewFactory instance) {
    return proxyProvideCameraControlPanelFragment(instance);
  }

  public static CameraControlPanelFragment proxyProvideCameraControlPanelFragment(
      CameraViewFactory instance) {
    // If the module returns null, this throws a NullPointerException with this message instead of
    // handing null to the requester.
    return Preconditions.checkNotNull(
        instance.cameraControlPanelFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
