/*
 * Supplies a BaseFragment binding by returning whatever the CameraViewFactory module's
 * previewPresenter() method gives, through the same get(), provide and proxy chain as the
 * neighbouring factories. Nothing is cached, so each get() calls the module again.
 */
package com.renvara.momentprocamera.feature.camera;

import com.renvara.momentprocamera.base.presentation.BaseFragment;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CameraCoordinatorFactory implements Factory<BaseFragment> {
  private final CameraViewFactory module;

  public CameraCoordinatorFactory(CameraViewFactory module) {
    this.module = module;
  }

  @Override
  public BaseFragment get() {
    return provideCameraCoordinator(module);
  }

  public static CameraCoordinatorFactory create(CameraViewFactory module) {
    return new CameraCoordinatorFactory(module);
  }

  public static BaseFragment provideCameraCoordinator(CameraViewFactory instance) {
    return proxyProvideCameraCoordinator(instance);
  }

  public static BaseFragment proxyProvideCameraCoordinator(CameraViewFactory instance) {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.previewPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
