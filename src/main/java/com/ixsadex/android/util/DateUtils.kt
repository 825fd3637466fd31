package com.ixsadex.android.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Dates as the webservice writes them (ISO: "2024-05-14T06:00:00", "2024-05-14 06:00:00" or
 * "2024-05-14"), turned into the French labels the screens show.
 */
object DateUtils {

    private val LOCALE = Locale.FRENCH

    private val ISO_PATTERNS = arrayOf("yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd")

    /**
     * @return the parsed date, or null when the text is not an ISO date
     */
    fun getDay(date: String?): Date? {
        if (date == null) {
            return null
        }
        for (pattern in ISO_PATTERNS) {
            try {
                val format = SimpleDateFormat(pattern, Locale.US)
                format.isLenient = false
                return format.parse(date) ?: continue
            } catch (e: ParseException) {
            }
        }
        return null
    }

    private fun format(date: String?, pattern: String): String? {
        return getDay(date)?.let { SimpleDateFormat(pattern, LOCALE).format(it) }
    }

    /** "06:00", or "" when the date cannot be read. */
    fun getTimeOnly(date: String?): String = format(date, "HH:mm") ?: ""

    /** "mardi 14 mai": day name, day number and month, separated by spaces. */
    fun getDate(date: String?): String = format(date, "EEEE d MMMM") ?: ""

    /** Short weekday label, "mar.". */
    fun getDateDay(date: String?): String = format(date, "EEE") ?: ""

    /** "14 mai 2024". */
    fun getMediumDate(date: String?): String? = format(date, "d MMM yyyy")

    fun isToday(date: String?): Boolean = isDaysAgo(date, 0)

    fun isYesterday(date: String?): Boolean = isDaysAgo(date, 1)

    private fun isDaysAgo(date: String?, days: Int): Boolean {
        val day = getDay(date) ?: return false
        val target = Calendar.getInstance()
        target.add(Calendar.DAY_OF_YEAR, -days)
        val cal = Calendar.getInstance()
        cal.time = day
        return cal.get(Calendar.YEAR) == target.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR)
    }
}
