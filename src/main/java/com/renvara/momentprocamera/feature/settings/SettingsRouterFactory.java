/*
 * Supplies the settings screen's BaseFragment to Dagger by calling the module's provideFragment on
 * every get, storing only the module.
 */
package com.renvara.momentprocamera.feature.settings;

import com.renvara.momentprocamera.base.presentation.BaseFragment;

import dagger.internal.Preconditions;

public final class SettingsRouterFactory implements dagger.internal.Factory<BaseFragment> {
  private final SettingsModule module;

  public SettingsRouterFactory(SettingsModule module) {
    this.module=module;
  }

  @Override 
  public BaseFragment get() {
    return provideInstance(module);
  }

  public static SettingsRouterFactory create(SettingsModule module) {
    return new SettingsRouterFactory(module);
  }

  public static BaseFragment provideInstance(SettingsModule module) {
    return proxyProvideRouter(module);
  }

  /**
   * A null from provideFragment is not passed on: checkNotNull throws NullPointerException with
   * this message.
   */
  public static BaseFragment proxyProvideRouter(SettingsModule instance) {
    return Preconditions.checkNotNull(instance.provideFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
