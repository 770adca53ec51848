package com.renvara.momentprocamera.feature.settings

import com.renvara.momentprocamera.base.presentation.AppView

/**
 * Contract the settings presenter drives: the three viewfinder-layer switch states and the
 * feedback mail.
 */
interface SettingsView : AppView {
    fun checkToggleFocusPeakingMode(isActive: Boolean)
    fun checkToggleHighlightZebraStripesMode(isActive: Boolean)
    fun checkToggleShadowZebraStripesMode(isActive: Boolean)
    fun onOpenEmail(body: String)

}
