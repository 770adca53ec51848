package com.renvara.base.utils.data

import java.util.Locale

object TimeUtils {

    /**
     * Elapsed time as minutes and seconds ("01:05"), led by the hours ("00:01:05") when showHours
     * is set or the time reaches an hour.
     */
    @JvmStatic
    fun formatElapsedTime(elapsedMs: Long, separator: String, showHours: Boolean): String {
        val totalSeconds = Math.max(elapsedMs, 0L) / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        val minutesAndSeconds = String.format(Locale.US, "%02d%s%02d", minutes, separator, seconds)
        return if (showHours || hours > 0) String.format(Locale.US, "%02d%s", hours, separator) + minutesAndSeconds else minutesAndSeconds
    }
}
