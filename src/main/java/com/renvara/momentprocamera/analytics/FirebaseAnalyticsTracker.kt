/*
 * Sends screen views and events to Firebase Analytics, deriving event and parameter names by
 * turning spaces into underscores and lowercasing. Each tracking call catches any Exception, logs
 * it and leaves a Crashlytics breadcrumb rather than throwing. Both trackEvent and track end in a
 * logEvent call, and trackEvents goes through trackEvent once per map entry.
 */
package com.renvara.momentprocamera.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.renvara.base.utils.android.Logger

class FirebaseAnalyticsTracker(context: Context) : AnalyticsTracker {

    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun trackScreen(name: String, activity: Activity) {
        try {
            // The same name is passed both as the screen name and as the screen class.
            firebaseAnalytics.setCurrentScreen(activity, name, name)
        } catch (t: Exception) {
            Logger.error(javaClass.simpleName, "Failed to send page view to analytics: ", t)
            Crashlytics.log("${javaClass.simpleName} failed to send event to analytics: ${t.message}")
        }
    }

    /**
     * Example: category "Camera Mode", action "Photo", no key and label "auto" give the event
     * "camera_mode_photo" with item_category "Camera Mode" (left unchanged) and value "auto".
     */
    override fun trackEvent(category: String, label: String, action: String?, key: String?, value: Long) {
        try {
            val params = Bundle()

            val analyticsAction = buildEventName(category, action)

            val paramKey = sanitizeName(key ?: "value")

            params.putString("item_category", category)
            params.putString(paramKey.toLowerCase(), label)
            firebaseAnalytics.logEvent(analyticsAction.toLowerCase(), params)
        } catch (t: Exception) {
            Logger.error(javaClass.simpleName, "Failed to send event to analytics: ", t)
            Crashlytics.log("${javaClass.simpleName} failed to send event to analytics: ${t.message}")
        }
    }

    private fun buildEventName(category: String, label: String?): String {
        val safeCategory = sanitizeName(category)
        val sanitized = if (label != null) safeCategory + "_" + sanitizeName(label) else safeCategory

        // Names over 40 characters are cut to 39, while a name of exactly 40 is kept.
        return if (sanitized.length > 40) sanitized.substring(0, 39) else sanitized
    }

    /**
     * Only spaces are replaced; every other character passes through unchanged.
     */
    private fun sanitizeName(string: String) = string.replace(' ', '_')

    override fun track(action: String, properties: MutableMap<String, String?>) {
        try {
            val params = Bundle()
            properties.forEach { (key, value) -> params.putString(sanitizeName(key).toLowerCase(), value) }
            firebaseAnalytics.logEvent(buildEventName(action, null).toLowerCase(), params)
        } catch (t: Exception) {
            Logger.error(javaClass.simpleName, "Failed to send event to analytics: ", t)
            Crashlytics.log("${javaClass.simpleName} failed to send event to analytics: ${t.message}")
        }
    }

    override fun trackEvents(category: String, valueActions: MutableMap<String, String>) {
        // Each map key becomes the parameter key and its value becomes the label. With no action,
        // the event name is the category alone.
        valueActions.forEach { (value, actions) -> trackEvent(category, actions, null, value) }
    }
}
