/*
 * Factory for the splash screen. provideFragment creates a SplashFragment through createInstance.
 * providePresenter passes the supported-features use case, the preferences repository and the
 * knowledge-base update use case unchanged into a new SplashPresenter, and each call builds new
 * objects.
 */
package com.renvara.momentprocamera.feature.splash

import com.renvara.momentprocamera.base.presentation.BaseFragment
import com.renvara.momentprocamera.base.presentation.BasePresenter
import com.renvara.momentprocamera.business.usecases.SupportedFeaturesUseCase
import com.renvara.momentprocamera.business.usecases.config.UpdateDeviceKnowledgeBaseUseCase
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository

class SplashModule {
    fun provideFragment(): BaseFragment = SplashFragment.createInstance()

    fun providePresenter(
        deviceSupportedFeatures: SupportedFeaturesUseCase,
        userPreferencesRepository: UserPreferencesRepository,
        updateDeviceKnowledgeBaseUseCase: UpdateDeviceKnowledgeBaseUseCase
    ): BasePresenter =
        SplashPresenter(
            deviceSupportedFeatures,
            userPreferencesRepository,
            updateDeviceKnowledgeBaseUseCase
        )
}
