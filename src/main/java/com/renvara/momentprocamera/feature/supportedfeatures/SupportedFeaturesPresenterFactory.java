/*
 * Dagger factory that supplies the supported-features presenter as a BasePresenter: get() and
 * provideInstance both reach proxyProvidePresenter, which calls
 * SupportedFeaturesModule.providePresenter on every request and fails through
 * Preconditions.checkNotNull when it returns null.
 */
package com.renvara.momentprocamera.feature.supportedfeatures;

import com.renvara.momentprocamera.base.presentation.BasePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SupportedFeaturesPresenterFactory implements Factory<BasePresenter> {
  /**
   * Module asked on each get(), so any reuse of one presenter depends on providePresenter.
   */
  private final SupportedFeaturesModule module;

  public SupportedFeaturesPresenterFactory(SupportedFeaturesModule module) {
    this.module = module;
  }

  @Override
  public BasePresenter get() {
    return provideInstance(module);
  }

  /**
   * Static entry point that builds the same factory as the constructor.
   */
  public static SupportedFeaturesPresenterFactory create(SupportedFeaturesModule module) {
    return new SupportedFeaturesPresenterFactory(module);
  }

  public static BasePresenter provideInstance(SupportedFeaturesModule module) {
    return proxyProvidePresenter(module);
  }

  /** Proxies {@link SupportedFeaturesModule#providePresenter()}, rejecting a null result. */
  public static BasePresenter proxyProvidePresenter(SupportedFeaturesModule instance) {
    BasePresenter presenter = instance.providePresenter();
    Preconditions.checkNotNull(presenter, "Cannot return null from a non-@Nullable @Provides method");
    return presenter;
  }
}
