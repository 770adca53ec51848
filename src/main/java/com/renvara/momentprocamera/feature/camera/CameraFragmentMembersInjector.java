/*
 * Sets the three panel fragments on a CameraViewFragment by writing its fields directly, so those
 * fields must stay visible to this package. Each static inject method assigns exactly one field
 * and does nothing else. A field keeps whatever value it had until its inject method is called.
 */
package com.renvara.momentprocamera.feature.camera;

import com.renvara.momentprocamera.feature.camera.controlpanel.CameraControlPanelFragment;
import com.renvara.momentprocamera.feature.camera.preview.CameraPreviewFragment;
import com.renvara.momentprocamera.feature.camera.toolbar.CameraPreviewHeaderPanelFragment;
import dagger.MembersInjector;

public final class CameraFragmentMembersInjector implements MembersInjector<CameraViewFragment> {
  @Override
  public void injectMembers(CameraViewFragment instance) {
    // Fields are set through the static inject methods below.
  }

  public static void injectPreviewFragment(CameraViewFragment instance,
      CameraPreviewFragment cameraPreviewFragment) {
    instance.cameraPreviewFragment = cameraPreviewFragment;
  }

  public static void injectHeaderPanelFragment(CameraViewFragment instance,
      CameraPreviewHeaderPanelFragment cameraPreviewHeaderPanelFragment) {
    instance.cameraPreviewHeaderPanelFragment = cameraPreviewHeaderPanelFragment;
  }

  public static void injectControlPanelFragment(CameraViewFragment instance,
      CameraControlPanelFragment cameraPreviewFooterPanelFragment) {
    // The control panel fragment is stored in the cameraPreviewFooterPanelFragment field, so code
    // reading the footer field gets this object.
    instance.cameraPreviewFooterPanelFragment = cameraPreviewFooterPanelFragment;
  }
}
