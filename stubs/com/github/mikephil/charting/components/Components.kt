// Stand-in for MPAndroidChart's axes, legend and description (not served): they hold their settings.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.IAxisValueFormatter

open class AxisBase {
    var valueFormatter: IAxisValueFormatter? = null
    var isDrawLabelsEnabled = true
    fun setDrawLabels(enabled: Boolean) { isDrawLabelsEnabled = enabled }
}

class XAxis : AxisBase() {
    /**
     * Only TOP and BOTTOM here; MPAndroidChart's enum also has BOTH_SIDED, TOP_INSIDE and
     * BOTTOM_INSIDE.
     */
    enum class XAxisPosition { TOP, BOTTOM }
    var position = XAxisPosition.TOP
    var labelCount = 6
}

class YAxis : AxisBase() {
    enum class YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }
    var position = YAxisLabelPosition.OUTSIDE_CHART
}

class Legend {
    enum class LegendForm { SQUARE, CIRCLE, LINE }
    var form = LegendForm.SQUARE
    var xEntrySpace = 6f
    var textSize = 10f
}

class Description {
    var text = "Description Label"
}
