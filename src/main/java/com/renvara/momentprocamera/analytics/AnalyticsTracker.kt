package com.renvara.momentprocamera.analytics

import android.app.Activity

/**
 * Where the app reports screens and events.
 */
interface AnalyticsTracker {

    fun trackScreen(name: String, activity: Activity)

    fun trackEvent(category: String, label: String, action: String? = null, key: String? = null, value: Long = 0L)

    fun trackEvents(category: String, valueActions: MutableMap<String, String>)

    /**
     * One event named by the action, carrying every property.
     */
    fun track(action: String, properties: MutableMap<String, String?>) {
        val present = mutableMapOf<String, String>()
        properties.forEach { (key, value) -> if (value != null) present[key] = value }
        trackEvents(action, present)
    }
}
