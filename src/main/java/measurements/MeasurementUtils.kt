/*
 * Sorts a measurement into a RangeLevel using fixed systolic and diastolic limits, and turns that
 * level into a heart colour.
 */
package measurements

import android.content.Context
import androidx.core.content.ContextCompat
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Measurement
import model.RangeLevel

/** The range of a measurement takes the worse of its systolic and diastolic values (mmHg). */
object MeasurementUtils {
    @JvmStatic
    fun getRangeLevel(measurement: Measurement): RangeLevel {
        val s = measurement.systolic
        val d = measurement.diastolic
        // The high limits are checked from the top down and before LOW, so one high value decides
        // the level. For example, 150/70 is HYPERTENSION_1, 125/55 is NORMAL rather than LOW,
        // 85/70 is LOW and 110/70 is OPTIMAL.
        return when {
            s >= 160 || d >= 100 -> RangeLevel.HYPERTENSION_2
            s >= 140 || d >= 90 -> RangeLevel.HYPERTENSION_1
            s >= 130 || d >= 85 -> RangeLevel.HIGH_NORMAL
            s >= 120 || d >= 80 -> RangeLevel.NORMAL
            s < 90 || d < 60 -> RangeLevel.LOW
            else -> RangeLevel.OPTIMAL
        }
    }

    @JvmStatic
    fun getColor(measurement: Measurement, context: Context): Int = ContextCompat.getColor(context, when (getRangeLevel(measurement)) {
        RangeLevel.LOW -> R.color.blueHeart
        RangeLevel.OPTIMAL, RangeLevel.NORMAL -> R.color.greenHeart
        RangeLevel.HIGH_NORMAL -> R.color.yellowHeart
        RangeLevel.HYPERTENSION_1 -> R.color.orangeHeart
        RangeLevel.HYPERTENSION_2 -> R.color.redHeart
    })
}
