package com.renvara.momentprocamera.feature.splash

import com.renvara.momentprocamera.base.presentation.SingleFragmentActivity

/**
 * Launcher screen. It hosts SplashFragment, whose presenter moves on to the first real screen.
 */
class SplashActivity : SingleFragmentActivity() {

    override val screenName: String
        get() = "Splash Screen"

    companion object
}
