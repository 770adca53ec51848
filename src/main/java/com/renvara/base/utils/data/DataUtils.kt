package com.renvara.base.utils.data

import com.renvara.base.utils.android.DeviceUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DataUtils {

    fun formatDate(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    fun shortDatePattern() = "MMM d, yyyy"

    fun fullDatePattern() = "MMM d, yyyy HH:mm:ss"

    /**
     * Minutes and seconds, with hours in front when there are any: 125000 ms gives "02:05",
     * 3725000 ms "1:02:05"; a negative (unknown) duration gives "-".
     */
    fun formatDuration(millis: Long, separator: String): String {
        if (millis < 0) return "-"
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60
        val minSec = String.format(Locale.US, "%02d%s%02d", minutes, separator, seconds)
        return if (hours > 0) "$hours$separator$minSec" else minSec
    }

    fun isAndroidO() = DeviceUtils.isAndroidO()
}
