/*
 * Builds the settings BasePresenter for Dagger from a UserPreferencesRepository, a
 * BuildInformation and an AnalyticsTracker, each held as a Provider. get resolves the three
 * Providers in provideInstance. proxyProvidePresenter then passes the values to the module's
 * providePresenter and rejects a null result. Nothing is cached, so every get repeats the lookups
 * and asks the module again.
 */
package com.renvara.momentprocamera.feature.settings;

import com.renvara.base.utils.android.BuildInformation;
import com.renvara.momentprocamera.base.presentation.BasePresenter;
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository;
import com.renvara.momentprocamera.analytics.AnalyticsTracker;

import dagger.internal.Preconditions;

public final class SettingsPresenterFactory implements dagger.internal.Factory<BasePresenter> {
  private final SettingsModule module;

  private final javax.inject.Provider<UserPreferencesRepository> photoRepository;

  private final javax.inject.Provider<BuildInformation> resourceProvider;

  private final javax.inject.Provider<AnalyticsTracker> analyticsTracker;

  /**
   * Holds the module and the Providers without checking them; no Provider is queried until get.
   */
  public SettingsPresenterFactory(SettingsModule module,
      javax.inject.Provider<UserPreferencesRepository> photoRepository,
      javax.inject.Provider<BuildInformation> resourceProvider,
      javax.inject.Provider<AnalyticsTracker> analyticsTracker) {
    this.module=module;
    this.photoRepository=photoRepository;
    this.resourceProvider=resourceProvider;
    this.analyticsTracker=analyticsTracker;
  }

  @Override 
  public BasePresenter get() {
    return provideInstance(module, photoRepository, resourceProvider, analyticsTracker);
  }

  public static SettingsPresenterFactory create(SettingsModule module,
      javax.inject.Provider<UserPreferencesRepository> photoRepository,
      javax.inject.Provider<BuildInformation> resourceProvider,
      javax.inject.Provider<AnalyticsTracker> analyticsTracker) {
    return new SettingsPresenterFactory(module, photoRepository, resourceProvider, analyticsTracker);
  }

  public static BasePresenter provideInstance(SettingsModule module,
      javax.inject.Provider<UserPreferencesRepository> photoRepository,
      javax.inject.Provider<BuildInformation> resourceProvider,
      javax.inject.Provider<AnalyticsTracker> analyticsTracker) {
    // The Providers are queried left to right, with the preferences repository first; an exception
    // from any of them stops the chain before the module is called.
    return proxyProvidePresenter(module, photoRepository.get(), resourceProvider.get(), analyticsTracker.get());
  }

  /**
   * Static, so the module can be called directly with ready values; checkNotNull throws
   * NullPointerException with the message if providePresenter returns null.
   */
  public static BasePresenter proxyProvidePresenter(SettingsModule instance,
      UserPreferencesRepository photoRepository, BuildInformation resourceProvider,
      AnalyticsTracker analyticsTracker) {
    return Preconditions.checkNotNull(instance.providePresenter(photoRepository, resourceProvider, analyticsTracker), "Cannot return null from a non-@Nullable @Provides method");
  }
}
