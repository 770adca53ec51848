package com.renvara.momentprocamera.feature.settings

import com.renvara.momentprocamera.base.presentation.SingleFragmentActivity

/**
 * Hosts SettingsFragment.
 */
class SettingsActivity : SingleFragmentActivity() {

    override val screenName: String
        get() = "Settings Screen"
}
