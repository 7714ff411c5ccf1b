// Stand-in for MPAndroidChart's utilities (not served): entry ordering and the viewport with its touch matrix.
package com.github.mikephil.charting.utils

import android.graphics.Matrix
import android.view.View
import com.github.mikephil.charting.data.Entry

class EntryXComparator : Comparator<Entry> {
    override fun compare(a: Entry, b: Entry): Int = a.x.compareTo(b.x)
}

/** The chart's zoom and pan: matrixTouch scales and translates the data area. */
class ViewPortHandler {
    val matrixTouch = Matrix()

    fun refresh(newMatrix: Matrix, chart: View, invalidate: Boolean): Matrix {
        matrixTouch.set(newMatrix)
        if (invalidate) chart.invalidate()
        return matrixTouch
    }
}
