/*
 * Builds the splash BasePresenter for Dagger from a SupportedFeaturesUseCase, a
 * UserPreferencesRepository and an UpdateDeviceKnowledgeBaseUseCase. The constructor and create
 * only store the module and the three Providers. get hands them to provideInstance, which resolves
 * each one and calls proxyProvidePresenter. There the module's providePresenter builds the
 * presenter and a null result is rejected. Each get repeats this, and no instance is kept.
 */
package com.renvara.momentprocamera.feature.splash;

import com.renvara.momentprocamera.base.presentation.BasePresenter;
import com.renvara.momentprocamera.business.usecases.SupportedFeaturesUseCase;
import com.renvara.momentprocamera.business.usecases.config.UpdateDeviceKnowledgeBaseUseCase;
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository;

import dagger.internal.Preconditions;

public final class SplashPresenterFactory implements dagger.internal.Factory<BasePresenter> {
  private final SplashModule module;

  /**
   * Held as a Provider, so the use case is fetched only when a presenter is requested, not when
   * the factory is built.
   */
  private final javax.inject.Provider<SupportedFeaturesUseCase> splashUseCase;

  private final javax.inject.Provider<UserPreferencesRepository> photoRepository;

  private final javax.inject.Provider<UpdateDeviceKnowledgeBaseUseCase> sessionUseCase;

  public SplashPresenterFactory(SplashModule module,
      javax.inject.Provider<SupportedFeaturesUseCase> splashUseCase,
      javax.inject.Provider<UserPreferencesRepository> photoRepository,
      javax.inject.Provider<UpdateDeviceKnowledgeBaseUseCase> sessionUseCase) {
    this.module=module;
    this.splashUseCase=splashUseCase;
    this.photoRepository=photoRepository;
    this.sessionUseCase=sessionUseCase;
  }

  @Override 
  public BasePresenter get() {
    return provideInstance(module, splashUseCase, photoRepository, sessionUseCase);
  }

  public static SplashPresenterFactory create(SplashModule module,
      javax.inject.Provider<SupportedFeaturesUseCase> splashUseCase,
      javax.inject.Provider<UserPreferencesRepository> photoRepository,
      javax.inject.Provider<UpdateDeviceKnowledgeBaseUseCase> sessionUseCase) {
    return new SplashPresenterFactory(module, splashUseCase, photoRepository, sessionUseCase);
  }

  public static BasePresenter provideInstance(SplashModule module,
      javax.inject.Provider<SupportedFeaturesUseCase> splashUseCase,
      javax.inject.Provider<UserPreferencesRepository> photoRepository,
      javax.inject.Provider<UpdateDeviceKnowledgeBaseUseCase> sessionUseCase) {
    // Arguments are evaluated in order, so the features use case is fetched first and the device
    // knowledge base use case last; if one throws, the module is never reached.
    return proxyProvidePresenter(module, splashUseCase.get(), photoRepository.get(), sessionUseCase.get());
  }

  /**
   * checkNotNull throws NullPointerException with the message if providePresenter returns null, so
   * get never yields null.
   */
  public static BasePresenter proxyProvidePresenter(SplashModule instance,
      SupportedFeaturesUseCase splashUseCase, UserPreferencesRepository photoRepository,
      UpdateDeviceKnowledgeBaseUseCase sessionUseCase) {
    return Preconditions.checkNotNull(instance.providePresenter(splashUseCase, photoRepository, sessionUseCase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
