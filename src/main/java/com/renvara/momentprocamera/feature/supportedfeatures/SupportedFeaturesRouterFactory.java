/*
 * Dagger factory that supplies the supported-features router typed as a BaseFragment: get() and
 * provideInstance both reach proxyProvideRouter, which calls SupportedFeaturesModule.provideRouter
 * on every request and fails through Preconditions.checkNotNull on a null result.
 */
package com.renvara.momentprocamera.feature.supportedfeatures;

import com.renvara.momentprocamera.base.presentation.BaseFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SupportedFeaturesRouterFactory implements Factory<BaseFragment> {
  /**
   * Module asked on each get(), so any reuse of one router depends on provideRouter.
   */
  private final SupportedFeaturesModule module;

  public SupportedFeaturesRouterFactory(SupportedFeaturesModule module) {
    this.module = module;
  }

  @Override
  public BaseFragment get() {
    return provideInstance(module);
  }

  /**
   * Static entry point equal to calling the constructor.
   */
  public static SupportedFeaturesRouterFactory create(SupportedFeaturesModule module) {
    return new SupportedFeaturesRouterFactory(module);
  }

  public static BaseFragment provideInstance(SupportedFeaturesModule module) {
    return proxyProvideRouter(module);
  }

  /** Proxies {@link SupportedFeaturesModule#provideRouter()}, rejecting a null result. */
  public static BaseFragment proxyProvideRouter(SupportedFeaturesModule instance) {
    BaseFragment router = instance.provideRouter();
    Preconditions.checkNotNull(router, "Cannot return null from a non-@Nullable @Provides method");
    return router;
  }
}
