/*
 * Plots a list of measurements as two line charts against measurement time in epoch millis: one
 * chart shows systolic and diastolic pressure, the other shows pulse. onViewCreated styles both
 * charts and gives each one a ChartSyncListener, so horizontal zoom and pan on either chart is
 * copied to the other. showData picks the state: with fewer than three measurements it shows the
 * empty layout; otherwise it shows the content layout, builds sorted entries that carry their
 * Measurement, and zooms each chart to the latest one to two days. Every view is looked up through
 * view!!, so these methods only work while the fragment's view exists.
 */
package ui.plots

import android.app.Activity
import android.graphics.Matrix
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import di.AppContainer
import app.overview.OverviewFragment
import app.overview.OverviewFragment.LoadState
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.EntryXComparator
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Measurement
import com.ixbebex.cardiojournal.core.domain.entities.Medication
import com.ixbebex.cardiojournal.ui.main.MainActivity
import navigation.Navigator.INSTANCE as Navigator
import ui.ViewIds
import java.util.Collections
import java.util.Date

class PressurePulsePlotsFragment : OverviewFragment() {

    companion object {
        // the minimum X range to be 1 day
        private const val X_RANGE_ONE_DAY: Float = 24 * 3600 * 1000f

        // the maximum X range to be 2 days
        private const val X_RANGE_TWO_DAYS: Float = 2 * 24 * 3600 * 1000f

        /**
         * Shows between one and two days' worth of timestamp millis,
         * ending at the latest entry of the data set
         */
        private fun applyZoom(chart: LineChart, dataSet: LineDataSet) {
            // The data span is clamped to between one and two days, e.g. a 5-day span (432,000,000
            // ms) gives 172,800,000 ms, and a 6-hour span gives one full day.
            val visibleRange =
                (dataSet.xMax - dataSet.xMin).coerceAtMost(X_RANGE_TWO_DAYS)
                    .coerceAtLeast(X_RANGE_ONE_DAY)
            // Stops the user from zooming in further than this range.
            chart.setVisibleXRangeMinimum(visibleRange)
            // A ratio below 1 zooms out, e.g. 6 hours over one day gives 0.25, while 5 days over
            // two days gives 2.5.
            val xZoomFactor = (dataSet.xMax - dataSet.xMin) / visibleRange
            val yZoomFactor = 1f
            // A Y factor of 1 leaves the vertical scale unchanged; the zoom is centred on the
            // middle of the final window.
            chart.zoom(xZoomFactor, yZoomFactor, dataSet.xMax - (visibleRange / 2), dataSet.yMax / 2)
            // Puts the left edge one window before the latest entry, so the view ends at the
            // newest measurement.
            chart.moveViewToX(dataSet.xMax - visibleRange)
        }
    }

    /**
     * Copies the master chart's horizontal scale and translation onto the slave chart after each
     * gesture, leaving the slave's vertical values as they are; setUpCharts registers one listener
     * in each direction.
     */
    inner class ChartSyncListener(private val masterChart: LineChart,
                                  private val slaveChart: LineChart) : OnChartGestureListener {

        override fun onChartGestureStart(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {
            syncMatrix(me)
        }

        override fun onChartGestureEnd(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {
            syncMatrix(me)
        }

        override fun onChartLongPressed(me: MotionEvent) {
            // nop
        }

        override fun onChartDoubleTapped(me: MotionEvent) {
            syncMatrix(me)
        }

        override fun onChartSingleTapped(me: MotionEvent) {
            // nop
        }

        override fun onChartFling(me1: MotionEvent, me2: MotionEvent, velocityX: Float, velocityY: Float) {
            // Only the first event is passed on, and syncMatrix reads the live matrix rather than
            // the event.
            syncMatrix(me1)
        }

        override fun onChartScale(me: MotionEvent, scaleX: Float, scaleY: Float) {
            syncMatrix(me)
        }

        override fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float) {
            syncMatrix(me)
        }

        /**
         * The event argument is not read; the sync is based only on the master's current touch
         * matrix.
         */
        private fun syncMatrix(me: MotionEvent) {
            // copy the x-axis scaling and panning of the master chart to the slave chart
            val masterMatrixValues = FloatArray(9)
            val slaveMatrixValues = FloatArray(9)
            masterChart.viewPortHandler.matrixTouch.getValues(masterMatrixValues)

            // A hidden slave chart is left untouched.
            if(slaveChart.visibility == View.VISIBLE) {
                // make chart move synchronously
                val slaveViewPortHandlerMatrix = slaveChart.viewPortHandler.matrixTouch
                slaveViewPortHandlerMatrix.getValues(slaveMatrixValues)
                slaveMatrixValues[Matrix.MSCALE_X] = masterMatrixValues[Matrix.MSCALE_X]
                slaveMatrixValues[Matrix.MTRANS_X] = masterMatrixValues[Matrix.MTRANS_X]
                slaveViewPortHandlerMatrix.setValues(slaveMatrixValues)

                // Applies the edited matrix to the slave's viewport and redraws the slave chart.
                slaveChart.viewPortHandler.refresh(slaveViewPortHandlerMatrix, slaveChart, true)
            }
        }
    }

    /**
     * Styles the legend and axes and turns off Y scaling, so a pinch changes only X, which is the
     * only part ChartSyncListener copies; tapping a point opens that point's measurement.
     */
    private fun configureChart(chart: LineChart) {
        val rightAxis: YAxis
        val xAxis: XAxis
        val l = chart.legend
        l.form = Legend.LegendForm.CIRCLE
        l.xEntrySpace = 16f
        l.textSize = 16f

        xAxis = chart.xAxis
        xAxis.valueFormatter =
            IAxisValueFormatter { value: Float, axis: AxisBase -> formatDateLabel(chart, value, axis) }
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.labelCount = 3

        rightAxis = chart.axisRight
        rightAxis.setDrawLabels(false)
        chart.description.text = ""
        chart.setScaleYEnabled(false)
        chart.setHighlightPerTapEnabled(true)
        chart.setHighlightPerDragEnabled(false)
        // A tap only selects an entry when it is within this distance of the entry.
        chart.maxHighlightDistance = 20f

        // setup highlight interaction
        chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight) {
                // Entries built in plotPressure and plotPulse carry their Measurement as data; an
                // entry without data is ignored.
                if (e?.data != null) {
                    val m = e.data as Measurement

                    // Assumes the host activity is MainActivity and passes its deletion handler to
                    // the dialog.
                    Navigator.showMeasurementInfoDialog(activity, m, (activity as MainActivity)::onMeasurementDeleted)
                }
            }

            override fun onNothingSelected() {

            }
        })
        val leftAxis = chart.axisLeft
        leftAxis.valueFormatter = IAxisValueFormatter { value: Float, axis: AxisBase -> formatLeftAxisLabel(value, axis) }
        leftAxis.position = YAxis.YAxisLabelPosition.INSIDE_CHART


    }

    private fun formatLeftAxisLabel(value: Float, axis: AxisBase): String {
        // Only multiples of ten are labelled, e.g. 120 gives "120" and 125 gives an empty label.
        return if (value % 10 == 0f) {
            value.toInt().toString()
        } else {
            ""
        }
    }

    private fun formatDateLabel(chart: LineChart, value: Float, axis: AxisBase): String {
        // The axis value is epoch millis, shown with the device's date format, so labels show the
        // date but no time of day.
        return DateFormat.getDateFormat(chart.context).format(Date(value.toLong()))
    }

    /**
     * Each chart is configured, then made the master of the other, so gestures on either chart
     * keep both in step.
     */
    private fun setUpCharts() {
        // set up pressure chart
        val pressureChart = view!!.findViewById<LineChart>(ViewIds.chartPressure)
        configureChart(pressureChart)

        // set up pulse chart
        val pulseChart = view!!.findViewById<LineChart>(ViewIds.chartPulse)
        configureChart(pulseChart)

        // make the pressure chart master
        val pressureChart2 = view!!.findViewById<LineChart>(ViewIds.chartPressure)
        val pulseChart2 = view!!.findViewById<LineChart>(ViewIds.chartPulse)
        pressureChart2.onChartGestureListener = ChartSyncListener(pressureChart2, pulseChart2)

        // make the pulse chart master
        val pulseChart3 = view!!.findViewById<LineChart>(ViewIds.chartPulse)
        val pressureChart3 = view!!.findViewById<LineChart>(ViewIds.chartPressure)
        pulseChart3.onChartGestureListener = ChartSyncListener(pulseChart3, pressureChart3)
    }

    private fun styleDataSet(set: LineDataSet, color: Int) {
        // color is a resource id, resolved here to a colour value that the line, circles and fill
        // all share.
        val c = resources.getColor(color)
        set.setDrawCircleHole(true)
        set.color = c
        set.lineWidth = 4f
        set.setDrawValues(false)
        set.circleHoleRadius = 0.4f
        set.circleRadius = 4f
        set.setDrawCircles(true)
        set.circleColor = c
        // A fill alpha of 10 out of 255 gives only a faint shade under the line.
        set.fillAlpha = 10
        set.setDrawFilled(true)
        set.fillColor = c
    }

    /**
     * This method populates the pressure chart
     */
    private fun plotPressure(measurements: List<Measurement>) {
        // set the sys and dia data set values
        val sysValues: MutableList<Entry> = ArrayList(measurements.size)
        for (m in measurements) {
            // Each entry keeps its Measurement so the tap listener can open it.
            sysValues.add(Entry(m.measurement_time.toFloat(), m.systolic.toFloat(), m))
        }
        // Entries must be in ascending X order for the line data set, and applyZoom relies on xMin
        // and xMax.
        Collections.sort(sysValues, EntryXComparator())

        val sysDataSet = LineDataSet(sysValues, getString(R.string.systolic))
        styleDataSet(sysDataSet, R.color.colorAccent)

        // set up diaDataSet
        val diaValues: MutableList<Entry> = ArrayList(measurements.size)
        for (m in measurements) {
            // The same Measurement objects back the diastolic line, so tapping either pressure
            // line opens the same record.
            diaValues.add(Entry(m.measurement_time.toFloat(), m.diastolic.toFloat(), m))
        }
        Collections.sort(diaValues, EntryXComparator())

        val diaDataSet = LineDataSet(diaValues, getString(R.string.diastolic))
        styleDataSet(diaDataSet, R.color.blueHeart)

        // plot the data set in the ui
        val pressureChart = view!!.findViewById<LineChart>(ViewIds.chartPressure)
        // Drops the previous data before the new sets are attached.
        pressureChart.clear()
        pressureChart.data = LineData(sysDataSet, diaDataSet)
        pressureChart.notifyDataSetChanged()

        // zoom the X axis to the latest pressure values
        applyZoom(pressureChart, sysDataSet)

    }



    /**
     * This method populates the pulse chart
     */
    private fun plotPulse(measurements: List<Measurement>) {
        // set the pulse data set values
        val pulseValues: MutableList<Entry> = ArrayList(measurements.size)
        for (m in measurements) {
            // Pulse entries use the same timestamps as the pressure entries, so both charts share
            // an X range and synced zoom lines up.
            pulseValues.add(Entry(m.measurement_time.toFloat(), m.pulse.toFloat(), m))
        }
        Collections.sort(pulseValues, EntryXComparator())

        val pulseDataSet = LineDataSet(pulseValues, getString(R.string.pulse))
        styleDataSet(pulseDataSet, R.color.greenHeart)

        // plot the data set in the ui
        val pulseChart = view!!.findViewById<LineChart>(ViewIds.chartPulse)
        pulseChart.clear()
        pulseChart.data = LineData(pulseDataSet)
        pulseChart.notifyDataSetChanged()

        // zoom the X axis to the latest pulse values
        applyZoom(pulseChart, pulseDataSet)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_measurements_plots, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val container = AppContainer.from(this)
        // Reports a screen view to analytics each time the view is created.
        container.analytics.trackScreen(activity as Activity, "PlotsFragment")
        setUpCharts()
    }

    override fun showState(state: LoadState) {
        // All four layouts are hidden first, so exactly one of them ends up visible.
        view!!.findViewById<LinearLayout>(ViewIds.contentLayout).visibility = View.GONE
        view!!.findViewById<LinearLayout>(ViewIds.emptyLayout).visibility = View.GONE
        view!!.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
        view!!.findViewById<LinearLayout>(ViewIds.errorLayout).visibility = View.GONE
        view!!.findViewById<View>(when (state) {
            LoadState.LOADING -> ViewIds.progressBar
            LoadState.EMPTY -> ViewIds.emptyLayout
            LoadState.CONTENT -> ViewIds.contentLayout
            LoadState.ERROR -> ViewIds.errorLayout
        }).visibility = View.VISIBLE
    }

    override fun showData(measurements: List<Measurement>, medications: List<Medication>) {
        // Fewer than three measurements is treated as empty, so nothing is plotted, even when
        // there are one or two measurements.
        if (measurements.size < 3) showState(LoadState.EMPTY) else {
            showState(LoadState.CONTENT)
            plotPressure(measurements)
            plotPulse(measurements)
        }
    }
}
