package com.renvara.momentprocamera.feature.settings

import com.renvara.momentprocamera.base.presentation.AppView

/**
 * Contract the settings presenter drives: three switch states and a features text.
 */
interface SettingsView : AppView {
    fun setFirstToggle(value: Boolean)
    fun setSecondToggle(value: Boolean)
    fun setThirdToggle(value: Boolean)
    fun showSupportedFeatures(supportedFeatures: String)

}
