/*
 * Dagger Android injector for CameraViewFragment, built through the abstract
 * AndroidInjector.Builder declared inside.
 */
package com.renvara.momentprocamera.di2;

import com.renvara.momentprocamera.feature.camera.CameraViewFragment;

import dagger.android.AndroidInjector;

public interface CameraFragmentSubcomponent extends AndroidInjector<CameraViewFragment> {

  abstract class Builder extends AndroidInjector.Builder<CameraViewFragment> {
  }
}
