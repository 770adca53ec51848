/*
 * Supplies a new presenter and a new fragment for this screen each time its methods are called.
 */
package com.renvara.momentprocamera.feature.supportedfeatures

import com.renvara.momentprocamera.base.presentation.BaseFragment
import com.renvara.momentprocamera.base.presentation.BasePresenter

class SupportedFeaturesModule {
    fun providePresenter(): BasePresenter = SupportedFeaturesPresenter()
    fun provideRouter(): BaseFragment = SupportedFeaturesFragment.newInstance()
}
