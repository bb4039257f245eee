package com.talnotec.app.utility

import java.util.Date

object TimeFormatUtil {
    private const val MINUTE = 60L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    /**
     * How long before now the date lies, in its largest whole unit: "just now", "5 minutes ago",
     * "1 day ago"; a month counts 30 days and a year 365.
     */
    @JvmStatic
    fun getTimeAgo(date: Date, now: Date): String {
        val seconds = (now.time - date.time) / 1000
        return when {
            seconds < MINUTE -> "just now"
            seconds < HOUR -> ago(seconds / MINUTE, "minute")
            seconds < DAY -> ago(seconds / HOUR, "hour")
            seconds < 30 * DAY -> ago(seconds / DAY, "day")
            seconds < 365 * DAY -> ago(seconds / (30 * DAY), "month")
            else -> ago(seconds / (365 * DAY), "year")
        }
    }

    private fun ago(count: Long, unit: String): String = if (count == 1L) "1 $unit ago" else "$count ${unit}s ago"
}
