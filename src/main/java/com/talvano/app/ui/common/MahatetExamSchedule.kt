package com.talvano.app.ui.common

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Fixed MAHA-TET exam date, used for the chip date and the countdown
 * when no valid server date is given.
 */
object MahatetExamSchedule {
    const val EXAM_YEAR = 2026
    /** Calendar field: 0 = January, 5 = June */
    val EXAM_MONTH: Int = Calendar.JUNE
    const val EXAM_DAY = 21

    /**
     * Parses a `yyyy-MM-dd` date (first 10 characters) into year, zero-based month and day.
     * Returns null when missing or invalid.
     */
    private fun parseExamYmdOrNull(iso: String?): Triple<Int, Int, Int>? {
        // Keeps only the date part, e.g. "2026-06-21T09:00" becomes "2026-06-21".
        val raw = iso?.trim()?.take(10) ?: return null
        val parts = raw.split("-")
        if (parts.size != 3) return null
        val y = parts[0].toIntOrNull() ?: return null
        val mo = parts[1].toIntOrNull() ?: return null
        val d = parts[2].toIntOrNull() ?: return null
        // Day is only checked against 1..31, so "2026-02-30" passes here; lenient Calendar rolls
        // it to 2 March.
        if (mo !in 1..12 || d !in 1..31 || y !in 2000..2100) return null
        // Month becomes zero-based for Calendar, e.g. "2026-06-21" gives (2026, 5, 21).
        return Triple(y, mo - 1, d)
    }

    /** Exam day from [serverDateIso], or [EXAM_YEAR]/[EXAM_MONTH]/[EXAM_DAY] when missing or invalid. */
    private fun examDayCalendar(serverDateIso: String? = null): Calendar {
        val cal = Calendar.getInstance()
        val parsed = parseExamYmdOrNull(serverDateIso)
        if (parsed != null) {
            cal.set(parsed.first, parsed.second, parsed.third, 0, 0, 0)
        } else {
            cal.set(EXAM_YEAR, EXAM_MONTH, EXAM_DAY, 0, 0, 0)
        }
        // The six-argument set leaves the current milliseconds in place, so they are cleared here.
        cal.set(Calendar.MILLISECOND, 0)
        return cal
    }

    private fun startOfDayMillis(c: Calendar): Long {
        val copy = c.clone() as Calendar
        copy.set(Calendar.HOUR_OF_DAY, 0)
        copy.set(Calendar.MINUTE, 0)
        copy.set(Calendar.SECOND, 0)
        copy.set(Calendar.MILLISECOND, 0)
        return copy.timeInMillis
    }

    /** Start-of-day (local) for exam date */
    fun examDayStartMillis(serverDateIso: String? = null): Long =
        startOfDayMillis(examDayCalendar(serverDateIso))

    fun formatExamChipDate(serverDateIso: String? = null): String {
        val cal = examDayCalendar(serverDateIso)
        return SimpleDateFormat("d MMMM yyyy", Locale.UK).format(cal.time)
    }

    /**
     * Calendar days from **today** (local) until the exam day (same day → 0).
     */
    fun daysRemainingFromToday(serverDateIso: String? = null): Int {
        val examStart = examDayStartMillis(serverDateIso)
        val todayStart = startOfDayMillis(Calendar.getInstance())
        val diff = examStart - todayStart
        // An exam date already past counts as 0 days left.
        if (diff < 0L) return 0
        return (diff / 86_400_000L).toInt()
    }
}
