// Stand-in for MPAndroidChart's data classes (not served): entries, data sets with their ranges, chart data.
package com.github.mikephil.charting.data

open class Entry(var x: Float, var y: Float, var data: Any? = null)

class LineDataSet(val entries: List<Entry>, val label: String) {
    /**
     * An empty set reports 0 here, whereas MPAndroidChart leaves xMin at Float.MAX_VALUE and xMax,
     * yMax at -Float.MAX_VALUE.
     */
    val xMin: Float get() = entries.minOfOrNull { it.x } ?: 0f
    val xMax: Float get() = entries.maxOfOrNull { it.x } ?: 0f
    val yMax: Float get() = entries.maxOfOrNull { it.y } ?: 0f
    var color = 0
    var lineWidth = 1f
    var circleHoleRadius = 0f
    var circleRadius = 0f
    var circleColor = 0
    var fillAlpha = 0
    var fillColor = 0
    var isDrawValuesEnabled = true
    var isDrawCirclesEnabled = true
    var isDrawCircleHoleEnabled = true
    var isDrawFilledEnabled = false

    fun setDrawValues(enabled: Boolean) { isDrawValuesEnabled = enabled }
    fun setDrawCircles(enabled: Boolean) { isDrawCirclesEnabled = enabled }
    fun setDrawCircleHole(enabled: Boolean) { isDrawCircleHoleEnabled = enabled }
    fun setDrawFilled(enabled: Boolean) { isDrawFilledEnabled = enabled }
}

class LineData(vararg sets: LineDataSet) {
    val dataSets: List<LineDataSet> = sets.toList()
    val xMin: Float get() = dataSets.minOfOrNull { it.xMin } ?: 0f
}
