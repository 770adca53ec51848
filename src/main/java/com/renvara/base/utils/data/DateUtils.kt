package com.renvara.base.utils.data

import java.util.Calendar

object DateUtils {

    /**
     * True from the given date until the given number of days after it.
     */
    @JvmStatic
    fun isWithinDays(date: Calendar, days: Int): Boolean {
        val end = date.clone() as Calendar
        end.add(Calendar.DAY_OF_YEAR, days)
        val now = Calendar.getInstance(date.timeZone)
        return !now.before(date) && now.before(end)
    }
}
