/*
 * Dagger Android injector for SettingsActivity, built through its nested abstract
 * AndroidInjector.Builder.
 */
package com.renvara.momentprocamera.di2;

import com.renvara.momentprocamera.feature.settings.SettingsActivity;

import dagger.android.AndroidInjector;

public interface SettingsActivitySubcomponent extends AndroidInjector<SettingsActivity> {

  abstract class Builder extends AndroidInjector.Builder<SettingsActivity> {
  }
}
