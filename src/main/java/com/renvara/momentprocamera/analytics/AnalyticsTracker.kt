package com.renvara.momentprocamera.analytics

import android.app.Activity

/**
 * Where the app reports screens and events.
 */
interface AnalyticsTracker {

    fun trackScreen(name: String, activity: Activity)

    /**
     * One event, counted value times.
     */
    fun trackEvent(category: String, label: String, action: String? = null, key: String? = null, value: Long = 1)

    /**
     * One event per entry: the entry key names the parameter, its value is the label.
     */
    fun trackEvents(category: String, valueActions: MutableMap<String, String>)

    /**
     * Reports the action with its properties; properties without a value are left out.
     */
    fun track(action: String, properties: Map<String, String?>) {
        val present = mutableMapOf<String, String>()
        properties.forEach { (key, value) -> if (value != null) present[key] = value }
        trackEvents(action, present)
    }
}
