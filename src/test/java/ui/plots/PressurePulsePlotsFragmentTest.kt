/*
 * Saves measurements through the app container's repository, opens MainActivity, and switches the
 * bottom navigation to item 1. One second of main-looper time then lets the plots load. Three
 * measurements must appear in time order on the pressure and pulse charts, and a pan on one chart
 * must be copied to the other. Tapping a point opens its dialog. Two measurements show the empty
 * layout instead.
 */
package ui.plots

import android.graphics.Matrix
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.listener.ChartTouchListener
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Measurement
import com.ixbebex.cardiojournal.latestDialog
import com.ixbebex.cardiojournal.signedInAnonymously
import com.ixbebex.cardiojournal.ui.main.MainActivity
import di.AppContainer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PressurePulsePlotsFragmentTest {
    private val hour = 3_600_000L
    /**
     * Integer division rounds down to the whole hour, so offsets such as now - 5 * hour are exact
     * hour marks.
     */
    private val now = System.currentTimeMillis() / hour * hour

    @Before
    fun setUp() {
        signedInAnonymously()
    }

    private fun plots(vararg measurements: Measurement): MainActivity {
        measurements.forEach { AppContainer.get(RuntimeEnvironment.getApplication()).measurementRepository.saveMeasurement(it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<AHBottomNavigation>(R.id.bottomNavigation).setCurrentItem(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    @Test
    fun threeMeasurementsArePlottedInTimeOrderAndOpenTheirDialog() {
        // Saved out of time order (now - 30h, now, now - 5h), so the assertions below check that
        // the plot sorts by time: systolic reads 140, 130, 120.
        val activity = plots(Measurement(140, 90, 80, now - 30 * hour), Measurement(120, 80, 70, now), Measurement(130, 85, 75, now - 5 * hour))
        val pressure = activity.findViewById<LineChart>(R.id.chartPressure)
        val pulse = activity.findViewById<LineChart>(R.id.chartPulse)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.contentLayout).visibility)
        assertEquals(listOf(listOf(140f, 130f, 120f), listOf(90f, 85f, 80f)), pressure.data!!.dataSets.map { set -> set.entries.map { it.y } })
        assertEquals(listOf(80f, 75f, 70f), pulse.data!!.dataSets.single().entries.map { it.y })
        // Thirty hours is the span from the oldest to the newest measurement here; the 1e6 ms
        // tolerance allows for float rounding of millisecond values.
        assertEquals(30 * hour.toFloat(), pressure.visibleXRangeMinimum, 1e6f)

        val values = FloatArray(9)
        // Sets the pressure chart to x scale 3 and x translation -50, then reports a pan; the
        // pulse chart's matrix must end up with the same two values.
        pressure.viewPortHandler.matrixTouch.setValues(floatArrayOf(3f, 0f, -50f, 0f, 1f, 0f, 0f, 0f, 1f))
        pressure.onChartGestureListener!!.onChartTranslate(MotionEvent.obtain(0, 0, 0, 0f, 0f, 0), 1f, 0f)
        pulse.viewPortHandler.matrixTouch.getValues(values)
        assertEquals(listOf(3f, -50f), listOf(values[Matrix.MSCALE_X], values[Matrix.MTRANS_X]))

        // Highlights the entry at now - 5h in data set 0, so its dialog must show a systolic value
        // of 130.
        pressure.highlightValue((now - 5 * hour).toFloat(), 0)
        assertEquals("130", latestDialog().customView!!.findViewById<TextView>(R.id.systolicTextView).text.toString())
    }

    @Test
    fun fewerThanThreeShowTheEmptyState() {
        // With only two measurements, the content layout is hidden and the empty layout is shown.
        val activity = plots(Measurement(120, 80, 70, now), Measurement(130, 85, 75, now - hour))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyLayout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.contentLayout).visibility)
    }
}
