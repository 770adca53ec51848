/*
 * Pairs a NotificationCompat builder with the integer id it is looked up by.
 */
package com.renvara.base.utils.android.notification

import androidx.core.app.NotificationCompat

class BuilderEntry(val builder: NotificationCompat.Builder, val id: Int) {
}
