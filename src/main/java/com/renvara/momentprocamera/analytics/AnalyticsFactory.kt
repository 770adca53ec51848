/*
 * Supplies the analytics tracker, which is always a Firebase-backed tracker built from the given
 * context.
 */
package com.renvara.momentprocamera.analytics

import android.content.Context

class AnalyticsFactory {
    fun createAnalytics(context: Context): AnalyticsTracker = FirebaseAnalyticsTracker(context)
}
