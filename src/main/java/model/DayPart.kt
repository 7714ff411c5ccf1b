package model

import java.util.Calendar

/** Parts of the day, by hour: morning 5-11, afternoon 12-16, evening 17-22, night 23-4; ALL is no filter. */
enum class DayPart {
    ALL, MORNING, AFTERNOON, EVENING, NIGHT;

    companion object {
        @JvmStatic
        fun fromTime(time: Long): DayPart = when (Calendar.getInstance().apply { timeInMillis = time }.get(Calendar.HOUR_OF_DAY)) {
            in 5..11 -> MORNING
            in 12..16 -> AFTERNOON
            in 17..22 -> EVENING
            else -> NIGHT
        }
    }
}
