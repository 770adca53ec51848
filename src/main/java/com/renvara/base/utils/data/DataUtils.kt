/*
 * Small static helpers for Java callers: an SDK level check, date formatting in the default
 * locale, and duration text.
 */
package com.renvara.base.utils.data

import android.os.Build
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DataUtils {

    @JvmStatic
    fun isAndroidO(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * Builds a new SimpleDateFormat on each call. Patterns such as shortDatePattern's give month
     * names in the device language.
     */
    @JvmStatic
    fun formatDate(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    @JvmStatic
    fun shortDatePattern(): String = "MMM d, yyyy"

    @JvmStatic
    fun fullDatePattern(): String = "EEEE, MMM d, yyyy HH:mm:ss"

    /**
     * A duration as "m:ss", or "h:mm:ss" from an hour on, with the given separator.
     */
    @JvmStatic
    fun formatDuration(durationMs: Long, separator: String): String {
        // Negative durations clamp to zero, and leftover milliseconds are dropped: 59999 ms gives
        // 59 s, which prints as "0:59".
        val totalSeconds = Math.max(durationMs, 0L) / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        // For example, 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s. With ":" as separator
        // that prints "1:02:05". Below an hour the minutes are not padded.
        return if (hours > 0) String.format(Locale.US, "%d%s%02d%s%02d", hours, separator, minutes, separator, seconds)
        else String.format(Locale.US, "%d%s%02d", minutes, separator, seconds)
    }
}
