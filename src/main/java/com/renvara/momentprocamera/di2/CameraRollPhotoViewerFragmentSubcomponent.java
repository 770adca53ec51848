/*
 * Dagger Android injector for CameraRollPhotoViewerFragment; its abstract Builder, an
 * AndroidInjector.Builder, builds this subcomponent.
 */
package com.renvara.momentprocamera.di2;

import com.renvara.momentprocamera.feature.cameraroll.view.CameraRollPhotoViewerFragment;

import dagger.android.AndroidInjector;

public interface CameraRollPhotoViewerFragmentSubcomponent extends AndroidInjector<CameraRollPhotoViewerFragment> {
  abstract class Builder extends AndroidInjector.Builder<CameraRollPhotoViewerFragment> {
  }
}
