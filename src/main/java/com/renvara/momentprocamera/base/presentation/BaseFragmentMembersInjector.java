/*
 * Sets a BaseFragment's presenter field from a provider, either through injectMembers or by
 * calling the static injectPresenter directly.
 */
package com.renvara.momentprocamera.base.presentation;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Writes the presenter of a BaseFragment.
 */
public final class BaseFragmentMembersInjector implements MembersInjector<BaseFragment> {
  private final Provider<BasePresenter> presenterProvider;

  public BaseFragmentMembersInjector(Provider<BasePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<BaseFragment> create(Provider<BasePresenter> presenterProvider) {
    return new BaseFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    // The presenter is fetched at injection time, so the fragment keeps whatever instance the
    // provider returns then.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(BaseFragment instance, BasePresenter presenter) {
    instance.presenter = presenter;
  }
}
