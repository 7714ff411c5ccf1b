// Stand-in for MPAndroidChart's highlight (not served): the selected value and its data set.
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val y: Float, val dataSetIndex: Int)
