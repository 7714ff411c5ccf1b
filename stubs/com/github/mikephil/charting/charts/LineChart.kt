// Stand-in for MPAndroidChart's LineChart (not served): holds its data, settings, zoom and listeners and
// reports value selection; it draws nothing.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.abs

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val legend = Legend()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val description = Description()
    val viewPortHandler = ViewPortHandler()
    var data: LineData? = null
    var maxHighlightDistance = 500f
    var onChartGestureListener: OnChartGestureListener? = null
    private var scaleYEnabled = true
    private var highlightPerTap = true
    private var highlightPerDrag = true
    var visibleXRangeMinimum = 0f
        private set
    private var selectedListener: OnChartValueSelectedListener? = null

    fun setScaleYEnabled(enabled: Boolean) { scaleYEnabled = enabled }
    fun setHighlightPerTapEnabled(enabled: Boolean) { highlightPerTap = enabled }
    fun setHighlightPerDragEnabled(enabled: Boolean) { highlightPerDrag = enabled }
    fun setOnChartValueSelectedListener(listener: OnChartValueSelectedListener) { selectedListener = listener }
    fun setVisibleXRangeMinimum(range: Float) { visibleXRangeMinimum = range }

    fun clear() {
        data = null
        viewPortHandler.matrixTouch.reset()
    }

    fun notifyDataSetChanged() = invalidate()

    /** Zooms the data area by the factors, about the point (x, y) in data values. */
    fun zoom(scaleX: Float, scaleY: Float, x: Float, y: Float) {
        viewPortHandler.matrixTouch.postScale(scaleX, scaleY, x, y)
        invalidate()
    }

    /** Pans so that x is the left edge of the visible range. */
    fun moveViewToX(x: Float) {
        val values = FloatArray(9)
        viewPortHandler.matrixTouch.getValues(values)
        values[Matrix.MTRANS_X] = -(x - (data?.xMin ?: 0f)) * values[Matrix.MSCALE_X]
        viewPortHandler.matrixTouch.setValues(values)
        invalidate()
    }

    /** Selects the entry of the data set nearest to x and tells the listener; nothing near selects nothing. */
    fun highlightValue(x: Float, dataSetIndex: Int) {
        val entry = data?.dataSets?.getOrNull(dataSetIndex)?.entries?.minByOrNull { abs(it.x - x) }
        if (entry == null) selectedListener?.onNothingSelected()
        else selectedListener?.onValueSelected(entry, Highlight(entry.x, entry.y, dataSetIndex))
    }
}
