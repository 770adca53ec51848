/*
 * Dagger Android injector for CameraRollActivity, built through the abstract
 * AndroidInjector.Builder declared inside.
 */
package com.renvara.momentprocamera.di2;

import com.renvara.momentprocamera.feature.cameraroll.view.CameraRollActivity;

import dagger.android.AndroidInjector;

public interface CameraRollActivitySubcomponent extends AndroidInjector<CameraRollActivity> {

  abstract class Builder extends AndroidInjector.Builder<CameraRollActivity> {
  }
}
