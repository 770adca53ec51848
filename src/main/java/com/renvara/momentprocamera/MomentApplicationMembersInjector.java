/*
 * Fills the two injected fields of MomentApplication. injectMembers takes one value from each
 * provider and passes it to the static setters. Each setter writes a lateinit field directly,
 * since Kotlin exposes a lateinit property's backing field with the property's visibility. The
 * providers themselves are kept, not their values, so every injectMembers call asks them again.
 */
package com.renvara.momentprocamera;

import android.app.Activity;

import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Writes the activity injector and the preferences repository of the application.
 */
public final class MomentApplicationMembersInjector implements MembersInjector<MomentApplication> {
  private final Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  public MomentApplicationMembersInjector(Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    this.activityInjectorProvider = activityInjectorProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
  }

  public static MembersInjector<MomentApplication> create(Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    return new MomentApplicationMembersInjector(activityInjectorProvider, userPreferencesRepositoryProvider);
  }

  @Override
  public void injectMembers(MomentApplication instance) {
    // Writes the activity injector first, then the repository. Each provider's get runs once per
    // call.
    injectActivityInjector(instance, activityInjectorProvider.get());
    injectUserPreferencesRepository(instance, userPreferencesRepositoryProvider.get());
  }

  /**
   * Static, so a field can be written without building an injector instance.
   */
  public static void injectActivityInjector(MomentApplication instance, DispatchingAndroidInjector<Activity> activityInjector) {
    // Assigning here is what makes activityInjector initialised. Reading it in androidInjector
    // before this runs would throw.
    instance.activityInjector = activityInjector;
  }

  public static void injectUserPreferencesRepository(MomentApplication instance, UserPreferencesRepository userPreferencesRepository) {
    instance.userPreferencesRepository = userPreferencesRepository;
  }
}
