/*
 * Compares millisecond timestamps and Calendars by calendar day, and formats a short date text.
 */
package dates

import android.content.Context
import android.text.format.DateUtils as AndroidDateUtils
import java.util.Calendar

object DateUtils {
    /**
     * Compares year and day of year as each Calendar reports them, so 31 December and 1 January of
     * the next year count as different days.
     */
    @JvmStatic
    fun isEqualDay(first: Calendar, second: Calendar): Boolean =
        first.get(Calendar.YEAR) == second.get(Calendar.YEAR) && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)

    /**
     * Both times are read in the device's default time zone, so 23:59 and 00:01 on the following
     * day count as different days.
     */
    @JvmStatic
    fun isDifferentDay(first: Long, second: Long): Boolean =
        !isEqualDay(Calendar.getInstance().apply { timeInMillis = first }, Calendar.getInstance().apply { timeInMillis = second })

    /** Day and month, with the year only when it is not this year. */
    @JvmStatic
    fun formatShortDate(context: Context, time: Long): String =
        AndroidDateUtils.formatDateTime(context, time, AndroidDateUtils.FORMAT_SHOW_DATE or AndroidDateUtils.FORMAT_ABBREV_MONTH)
}
