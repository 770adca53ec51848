/*
 * Supplies the splash screen's BaseFragment to Dagger by calling the module's provideFragment on
 * each get, with only the module stored.
 */
package com.renvara.momentprocamera.feature.splash;

import com.renvara.momentprocamera.base.presentation.BaseFragment;

import dagger.internal.Preconditions;

public final class SplashRouterFactory implements dagger.internal.Factory<BaseFragment> {
  private final SplashModule module;

  public SplashRouterFactory(SplashModule module) {
    this.module=module;
  }

  @Override 
  public BaseFragment get() {
    return provideInstance(module);
  }

  public static SplashRouterFactory create(SplashModule module) {
    return new SplashRouterFactory(module);
  }

  public static BaseFragment provideInstance(SplashModule module) {
    return proxyProvideRouter(module);
  }

  /**
   * checkNotNull rejects a null fragment from the module by throwing NullPointerException with the
   * message below.
   */
  public static BaseFragment proxyProvideRouter(SplashModule instance) {
    return Preconditions.checkNotNull(instance.provideFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
