package com.renvara.momentprocamera.feature.settings

import android.net.Uri
import com.renvara.base.utils.android.BuildInformation
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.analytics.AnalyticsTracker
import com.renvara.momentprocamera.data.domain.UserPreferences
import com.renvara.momentprocamera.feature.MomentBasePresenter
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import java.io.File

/**
 * Reads and writes the settings screen's preferences through the repository, hands out the
 * supported-features JSON the splash stored, and opens the links the screen offers.
 */
class SettingsPresenter(
    private val userPreferencesRepository: UserPreferencesRepository,
    private val buildInformation: BuildInformation,
    private val analyticsTracker: AnalyticsTracker
) : MomentBasePresenter<SettingsView>() {

    private val preferences: UserPreferences
        get() = userPreferencesRepository.get()

    /**
     * The JSON of the device's supported features, stored by the splash on first open; null when
     * nothing is stored yet, so the screen then shows only its button.
     */
    val supportedFeaturesJson: String?
        get() = preferences.deviceFeatures.takeIf { it.isNotEmpty() }

    /**
     * Called on every resume: the viewfinder-layer switches are built without a state and get
     * the stored ones here.
     */
    fun syncViewFinderLayerToggles() {
        with(preferences) {
            view.checkToggleFocusPeakingMode(focusPeakingRendererOn)
            view.checkToggleHighlightZebraStripesMode(highlightClippingRendererOn)
            view.checkToggleShadowZebraStripesMode(shadowClippingRendererOn)
        }
    }

    /**
     * The options of R.array.video_bit_rate_options are in the order of UserPreferences.BITRATE.
     */
    private fun bitRateOptions(): Array<String> =
        view.context().resources.getStringArray(R.array.video_bit_rate_options)

    fun updateBitRate(option: String) {
        userPreferencesRepository.setBitRateOption(UserPreferences.BITRATE.values()[bitRateOptions().indexOf(option)])
        trackSetting("Bit Rate", option)
    }

    fun getSelectedBitRate(): String = bitRateOptions()[preferences.bitRateOption.ordinal]

    /**
     * Keeps the tree Uri of the folder picked on the SD card.
     */
    fun onSDLocationSuccess(uri: String) {
        userPreferencesRepository.setUriSAF(uri)
        trackSetting("Save On SD Card", "Folder Chosen")
    }

    fun setSaveDirectory(directory: File?) {
        directory?.let { userPreferencesRepository.setLocationFolder(it) }
    }

    fun getAnamorphicLensDesqueezingSetting(): Boolean = preferences.anamorphicDesqueeze

    fun setAnamorphicLensDesqueezingSetting(enabled: Boolean) {
        userPreferencesRepository.setAnamorphicDesqueeze(enabled)
        trackSetting("Anamorphic Desqueeze", enabled.toString())
    }

    fun setUseFocusPeaking(enabled: Boolean) {
        userPreferencesRepository.setFocusPeakingRendererOn(enabled)
        trackSetting("Focus Peaking", enabled.toString())
    }

    fun setUseHighlightClipping(enabled: Boolean) {
        userPreferencesRepository.setHighlightClippingRendererOn(enabled)
        trackSetting("Highlight Clipping", enabled.toString())
    }

    fun setUseShadowClipping(enabled: Boolean) {
        userPreferencesRepository.setShadowClippingRendererOn(enabled)
        trackSetting("Shadow Clipping", enabled.toString())
    }

    fun isLocationEnabled(): Boolean = preferences.trackLocation

    fun isHistogramEnabled(): Boolean = preferences.showHistogram

    fun isWaveformHistogramEnabled(): Boolean = preferences.showWaveformHistogram

    fun isSaveOnSDCardEnabled(): Boolean = preferences.saveOnCustomFolder

    fun setSaveOnSDCardFlag(enabled: Boolean = true) {
        userPreferencesRepository.setSaveOnCustomFolder(enabled)
    }

    fun setLocationFlag(enabled: Boolean = true) {
        userPreferencesRepository.setTrackLocation(enabled)
        trackSetting("Location", enabled.toString())
    }

    fun setHistogramToggle(enabled: Boolean) {
        userPreferencesRepository.setShowHistogram(enabled)
        trackSetting("Histogram", enabled.toString())
    }

    fun setWaveformHistogramToggle(enabled: Boolean) {
        userPreferencesRepository.setShowWaveformHistogram(enabled)
        trackSetting("Waveform Histogram", enabled.toString())
    }

    /**
     * The promo line shows while the promotion's days last.
     */
    fun shouldShowPromo(): Boolean = userPreferencesRepository.isPromoDue()

    fun onShopGearClick() {
        openUrl(SHOP_URL)
        trackLink("Shop Gear")
    }

    fun onMomentistClick() = trackLink("Community")

    fun onGettingStartedClicked() = trackLink("Getting Started")

    fun onRateUsClicked() = trackLink("Rate Us")

    fun onLogoClicked() = trackLink("Logo")

    /**
     * The version row is clickable only on RAW-only builds; it shows the device the build runs on.
     */
    fun onVersionClicked() {
        view.toast(deviceDescription(), true)
    }

    /**
     * The feedback mail's body carries the app version and the device, encoded for the mailto Uri.
     */
    fun onFeedbackClicked(versionInfo: String) {
        view.onOpenEmail(Uri.encode("\n\n$versionInfo\n${deviceDescription()}"))
        trackLink("Feedback")
    }

    private fun deviceDescription() = with(buildInformation) {
        "$manufacturer $model, Android $versionRelease (API $version)"
    }

    private fun trackSetting(setting: String, value: String) =
        track(analyticsTracker) { it.trackEvent(CATEGORY, value, setting) }

    private fun trackLink(link: String) = track(analyticsTracker) { it.trackEvent(CATEGORY, link, "Link") }

    companion object {
        private const val CATEGORY = "Settings"
        private const val SHOP_URL = "https://links.example/shop"
    }
}
