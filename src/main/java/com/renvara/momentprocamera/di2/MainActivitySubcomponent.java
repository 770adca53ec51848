/*
 * Dagger Android injector for MainActivity, built through the nested abstract
 * AndroidInjector.Builder.
 */
package com.renvara.momentprocamera.di2;

import com.renvara.momentprocamera.feature.MainActivity;

import dagger.android.AndroidInjector;

public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {

  abstract class Builder extends AndroidInjector.Builder<MainActivity> {
  }
}
