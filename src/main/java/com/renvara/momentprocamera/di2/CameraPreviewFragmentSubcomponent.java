/*
 * Dagger Android injector for CameraPreviewFragment, built through its nested abstract
 * AndroidInjector.Builder.
 */
package com.renvara.momentprocamera.di2;

import com.renvara.momentprocamera.feature.camera.preview.CameraPreviewFragment;

import dagger.android.AndroidInjector;

public interface CameraPreviewFragmentSubcomponent extends AndroidInjector<CameraPreviewFragment> {
  abstract class Builder extends AndroidInjector.Builder<CameraPreviewFragment> {}
}
