/*
 * Factory for the settings screen. provideFragment returns a new SettingsFragment through
 * newInstance, and providePresenter builds a SettingsPresenter from the repository, build
 * information and analytics tracker that the caller passes in.
 */
package com.renvara.momentprocamera.feature.settings

import com.renvara.base.utils.android.BuildInformation
import com.renvara.momentprocamera.analytics.AnalyticsTracker
import com.renvara.momentprocamera.base.presentation.BaseFragment
import com.renvara.momentprocamera.base.presentation.BasePresenter
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository

class SettingsModule {


    fun provideFragment(): BaseFragment = SettingsFragment.newInstance()

    fun providePresenter(
        userPreferencesRepository: UserPreferencesRepository,
        buildInformation: BuildInformation,
        analyticsTracker: AnalyticsTracker
    ): BasePresenter = SettingsPresenter(
        userPreferencesRepository,
        buildInformation,
        analyticsTracker
    )

}
