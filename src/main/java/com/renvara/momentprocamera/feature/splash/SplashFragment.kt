/*
 * Splash screen fragment whose only own behavior is naming its layout; createInstance returns a
 * new instance on each call.
 */
package com.renvara.momentprocamera.feature.splash

import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.base.presentation.BaseFragment

class SplashFragment : BaseFragment() {


    companion object {
        fun createInstance() = SplashFragment()
    }


    override fun getLayoutResId() = R.layout.fragment_splash


}
