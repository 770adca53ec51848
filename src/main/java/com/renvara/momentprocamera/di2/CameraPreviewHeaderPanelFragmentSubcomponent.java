/*
 * Dagger Android injector for CameraPreviewHeaderPanelFragment; the nested abstract Builder
 * extends AndroidInjector.Builder to create it.
 */
package com.renvara.momentprocamera.di2;

import com.renvara.momentprocamera.feature.camera.toolbar.CameraPreviewHeaderPanelFragment;

import dagger.android.AndroidInjector;

public interface CameraPreviewHeaderPanelFragmentSubcomponent extends AndroidInjector<CameraPreviewHeaderPanelFragment> {
  abstract class Builder extends AndroidInjector.Builder<CameraPreviewHeaderPanelFragment> {}
}
