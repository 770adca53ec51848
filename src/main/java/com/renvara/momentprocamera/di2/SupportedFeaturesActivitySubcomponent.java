/*
 * Dagger Android injector for SupportedFeaturesActivity; its abstract Builder, an
 * AndroidInjector.Builder, builds this subcomponent.
 */
package com.renvara.momentprocamera.di2;

import com.renvara.momentprocamera.feature.supportedfeatures.SupportedFeaturesActivity;

import dagger.android.AndroidInjector;

public interface SupportedFeaturesActivitySubcomponent extends AndroidInjector<SupportedFeaturesActivity> {

  abstract class Builder extends AndroidInjector.Builder<SupportedFeaturesActivity> {
  }
}
