/*
 * Dagger Android injector for SupportedFeaturesFragment; its abstract Builder, an
 * AndroidInjector.Builder, builds this subcomponent.
 */
package com.renvara.momentprocamera.di2;

import com.renvara.momentprocamera.feature.supportedfeatures.SupportedFeaturesFragment;

import dagger.android.AndroidInjector;

public interface SupportedFeaturesFragmentSubcomponent extends AndroidInjector<SupportedFeaturesFragment> {
  abstract class Builder extends AndroidInjector.Builder<SupportedFeaturesFragment> {
  }
}
