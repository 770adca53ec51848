/*
 * Dagger Android injector for CameraControlPanelFragment; its abstract Builder, an
 * AndroidInjector.Builder, builds this subcomponent.
 */
package com.renvara.momentprocamera.di2;

import com.renvara.momentprocamera.feature.camera.controlpanel.CameraControlPanelFragment;

import dagger.android.AndroidInjector;

public interface CameraControlPanelFragmentSubcomponent extends AndroidInjector<CameraControlPanelFragment> {
  abstract class Builder extends AndroidInjector.Builder<CameraControlPanelFragment> {
  }
}
