/*
 * Dagger Android injector for SettingsFragment, built through its nested abstract
 * AndroidInjector.Builder.
 */
package com.renvara.momentprocamera.di2;

import com.renvara.momentprocamera.feature.settings.SettingsFragment;

import dagger.android.AndroidInjector;

public interface SettingsFragmentSubcomponent extends AndroidInjector<SettingsFragment> {

  abstract class Builder extends AndroidInjector.Builder<SettingsFragment> {
  }
}
