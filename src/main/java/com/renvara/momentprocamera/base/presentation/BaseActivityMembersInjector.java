/*
 * Fills two fields of a SingleFragmentActivity from Dagger providers: the fragment the activity
 * loads and its analytics tracker. injectMembers takes one value from each provider and writes it
 * through the static setters, which can also be called on their own.
 */
package com.renvara.momentprocamera.base.presentation;

import com.renvara.momentprocamera.analytics.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Writes the fragment that a SingleFragmentActivity loads (the graph calls it "baseFragment") and
 * its analytics tracker.
 */
public final class BaseActivityMembersInjector implements MembersInjector<SingleFragmentActivity> {
  private final Provider<BaseFragment> baseFragmentProvider;

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  public BaseActivityMembersInjector(Provider<BaseFragment> baseFragmentProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    this.baseFragmentProvider = baseFragmentProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
  }

  public static MembersInjector<SingleFragmentActivity> create(Provider<BaseFragment> baseFragmentProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    return new BaseActivityMembersInjector(baseFragmentProvider, analyticsTrackerProvider);
  }

  @Override
  public void injectMembers(SingleFragmentActivity instance) {
    // The provider is asked again on every injection, so whether the activity gets a fresh
    // fragment is decided by the provider.
    injectBaseFragment(instance, baseFragmentProvider.get());
    injectAnalyticsTracker(instance, analyticsTrackerProvider.get());
  }

  public static void injectBaseFragment(SingleFragmentActivity instance, BaseFragment baseFragment) {
    // The value is stored in the activity's mainFragment field as given, with no checks.
    instance.mainFragment = baseFragment;
  }

  public static void injectAnalyticsTracker(SingleFragmentActivity instance, AnalyticsTracker analyticsTracker) {
    instance.analyticsTracker = analyticsTracker;
  }
}
