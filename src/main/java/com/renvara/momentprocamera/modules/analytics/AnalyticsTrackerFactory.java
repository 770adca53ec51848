/*
 * Produces an AnalyticsTracker by passing a Context from its provider to
 * AnalyticsFactory.createAnalytics; here AnalyticsFactory plays the role of the module. get goes
 * through provideInstance, which reads the Context provider, to the static proxy, which throws
 * NullPointerException if createAnalytics returns null. No tracker is held, so each get builds one
 * again through createAnalytics.
 */
package com.renvara.momentprocamera.modules.analytics;

import android.content.Context;
import com.renvara.momentprocamera.analytics.AnalyticsFactory;
import com.renvara.momentprocamera.analytics.AnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the AnalyticsTracker made by AnalyticsFactory.
 */
public final class AnalyticsTrackerFactory implements Factory<AnalyticsTracker> {
  private final AnalyticsFactory module;

  private final Provider<Context> contextProvider;

  public AnalyticsTrackerFactory(AnalyticsFactory module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AnalyticsTracker get() {
    return provideInstance(module, contextProvider);
  }

  public static AnalyticsTrackerFactory create(AnalyticsFactory module, Provider<Context> contextProvider) {
    return new AnalyticsTrackerFactory(module, contextProvider);
  }

  public static AnalyticsTracker provideInstance(AnalyticsFactory module, Provider<Context> contextProvider) {
    // The Context is read at request time, so the tracker gets whatever Context the graph supplies
    // then, not one captured when the factory was created.
    return proxyCreateAnalytics(module, contextProvider.get());
  }

  /** Proxies {@link AnalyticsFactory#createAnalytics}, rejecting a null result. */
  public static AnalyticsTracker proxyCreateAnalytics(AnalyticsFactory instance, Context context) {
    return Preconditions.checkNotNull(instance.createAnalytics(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
