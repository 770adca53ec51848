/*
 * Keeps UserPreferences under "USER_PREFERENCES" and edits them one field at a time: each setter
 * reads the whole object with get(), changes one property and writes it back with set(). A few
 * flags live outside that object as separate storage keys, read with a default of true. The
 * default preferences point to a directory obtained from MediaProvider, or to a fixed path if that
 * lookup throws. The promo checks compare against a fixed UTC calendar value built once per
 * instance.
 */
package com.renvara.momentprocamera.persistence.repository

import com.renvara.base.data.repository.BaseRepository
import com.renvara.base.data.storage.DBStorage
import com.renvara.base.utils.android.Logger
import com.renvara.base.utils.data.DateUtils
import com.renvara.momentprocamera.core.media.output.files.MediaProvider
import com.renvara.momentprocamera.data.domain.UserPreferences

import java.io.File
import java.util.Calendar
import java.util.TimeZone

class UserPreferencesRepository(private val dbStorage: DBStorage) : BaseRepository<UserPreferences>(dbStorage) {

    override val key: String
        get() = "USER_PREFERENCES"

    /**
     * Without the rename, this getter's JVM name would be getPreferences(), which clashes with the
     * getPreferences() function declared below.
     */
    val preferences: UserPreferences
        @JvmName("preferencesValue") get() = get()

    override fun createDefault(): UserPreferences {
        // Each call runs the directory lookup again, so a failing lookup yields the fixed fallback
        // path every time.
        return UserPreferences(false, defaultFile())
    }

    // The date check runs, but its result is not used: the promo is never shown.
    fun showPromo(oneOff: Boolean): Boolean {
        if (oneOff) {
            if (dbStorage.get("SHOW_PROMO_ON_MAIN_SCREEN_7", true) as Boolean) {
                DateUtils.isWithinDays(promoDate, days = 4)
            }
        } else {
            DateUtils.isWithinDays(promoDate, days = 4)
        }
        return false
    }

    companion object

    /**
     * The stored preferences under the names callers use.
     */
    fun getPreferences(): UserPreferences = get()
    fun preferences(): UserPreferences = get()
    fun userPreferences(): UserPreferences = get()
    /**
     * Reads through get(), like getShowWaveformHistogram.
     */
    fun showWaveformHistogram(): Boolean = getShowWaveformHistogram()
    fun resetLocationFolder() = resetToDefaultFolder()

    fun setFirstTimeOpen(firstTime: Boolean) {
        val userPreferences = get()
        userPreferences.firstTimeOpen = firstTime
        set(userPreferences)
    }

    fun setSaveOnCustomFolder(boolean: Boolean) {
        val userPreferences = get()
        userPreferences.saveOnCustomFolder = boolean
        set(userPreferences)
    }

    fun setFocusPeakingRendererOn(enabled: Boolean) {
        val userPreferences = get()
        userPreferences.focusPeakingRendererOn = enabled
        set(userPreferences)
    }

    fun setHighlightClippingRendererOn(enabled: Boolean) {
        val userPreferences = get()
        userPreferences.highlightClippingRendererOn = enabled
        set(userPreferences)
    }

    fun setShadowClippingRendererOn(enabled: Boolean) {
        val userPreferences = get()
        userPreferences.shadowClippingRendererOn = enabled
        set(userPreferences)
    }

    fun setTrackLocation(enabled: Boolean) {
        val userPreferences = get()
        userPreferences.trackLocation = enabled
        set(userPreferences)
    }

    fun setShowWaveformHistogram(enabled: Boolean) {
        val userPreferences = get()
        userPreferences.showWaveformHistogram = enabled
        set(userPreferences)
    }

    fun getShowWaveformHistogram(): Boolean {
        return get().showWaveformHistogram
    }

    fun setShowHistogram(enabled: Boolean) {
        val userPreferences = get()
        userPreferences.showHistogram = enabled
        set(userPreferences)
    }

    fun setUriSAF(value: String) {
        val userPreferences = get()
        userPreferences.uriSAF = value
        set(userPreferences)
    }

    fun setAnamorphicDesqueeze(enabled: Boolean) {
        val userPreferences = get()
        userPreferences.anamorphicDesqueeze = enabled
        set(userPreferences)
    }

    fun setDeviceFeatures(features: String) {
        val userPreferences = get()
        userPreferences.deviceFeatures = features
        set(userPreferences)
    }

    fun setBitRateOption(value: UserPreferences.BITRATE) {
        val userPreferences = get()
        userPreferences.bitRateOption = value
        set(userPreferences)
    }

    // Returns the stored flag and clears it, so only the first call sees true.
    fun isFacebookAnalyticsFirstLaunch(): Boolean {
        // The cast throws if the value stored under this key is not a Boolean.
        val wasFirstLaunch: Boolean = dbStorage.get("FACEBOOK_ANALYTICS_FIRST_LAUNCH", true) as Boolean
        dbStorage.put("FACEBOOK_ANALYTICS_FIRST_LAUNCH", false)
        return wasFirstLaunch
    }

    /**
     * This is assigned in the init block below and is read only by the promo methods.
     */
    private val promoDate: Calendar

    init {
        // Calendar.MONTH is zero-based, and HOUR is the 12-hour field paired with AM_PM. Minutes,
        // seconds and milliseconds keep the values getInstance took from the current time, so the
        // exact instant differs between instances.
        promoDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        promoDate.set(Calendar.DAY_OF_MONTH, 2)
        promoDate.set(Calendar.MONTH, 11)
        promoDate.set(Calendar.YEAR, 2019)
        promoDate.set(Calendar.HOUR, 7)
        promoDate.set(Calendar.AM_PM, Calendar.AM)
    }

    /**
     * Uses the same four-day window check as showPromo, but returns its result.
     */
    fun isPromoDue(): Boolean {
        return DateUtils.isWithinDays(promoDate, days = 4)
    }

    fun setLocationFolder(value: File) {
        val userPreferences = get()
        userPreferences.locationFolder = value
        set(userPreferences)
    }

    /**
     * Performs two separate get/set cycles, first the folder and then the flag, so storage is
     * written twice.
     */
    fun resetToDefaultFolder() {
        val file = defaultFile()
        setLocationFolder(file)
        setSaveOnCustomFolder(false)
    }

    private fun defaultFile(): File {
        val file: File
        try {
            // Any Throwable, including Errors, falls back to the fixed path instead of
            // propagating.
            file = MediaProvider.getDirectoryFile("Moment/")
        } catch (t: Throwable) {
            Logger.error(javaClass.simpleName, "Failed to get directory file", t)
            return File("/storage/emulated/0/DCIM/Moment")
        }

        return file
    }
}
