/*
 * Fills AppActivity's fragmentInjector. injectMembers gets one value from the provider on each
 * call and writes it through the static setter.
 */
package com.renvara.momentprocamera.base.presentation;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Writes the fragment injector that an AppActivity serves to its fragments.
 */
public final class AndroidInjectorMembersInjector implements MembersInjector<AppActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider;

  public AndroidInjectorMembersInjector(Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider) {
    this.fragmentInjectorProvider = fragmentInjectorProvider;
  }

  public static MembersInjector<AppActivity> create(Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider) {
    return new AndroidInjectorMembersInjector(fragmentInjectorProvider);
  }

  @Override
  public void injectMembers(AppActivity instance) {
    injectAndroidInjector(instance, fragmentInjectorProvider.get());
  }

  public static void injectAndroidInjector(AppActivity instance, DispatchingAndroidInjector<Fragment> fragmentInjector) {
    // Until this runs, the lateinit field is unset, and androidInjector would throw when a
    // fragment asks for injection.
    instance.fragmentInjector = fragmentInjector;
  }
}
