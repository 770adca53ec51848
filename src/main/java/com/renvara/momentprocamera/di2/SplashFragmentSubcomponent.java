/*
 * Dagger Android injector for SplashFragment, built through the nested abstract
 * AndroidInjector.Builder.
 */
package com.renvara.momentprocamera.di2;

import com.renvara.momentprocamera.feature.splash.SplashFragment;

import dagger.android.AndroidInjector;

public interface SplashFragmentSubcomponent extends AndroidInjector<SplashFragment> {

  abstract class Builder extends AndroidInjector.Builder<SplashFragment> {
  }
}
