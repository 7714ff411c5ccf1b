// Stand-in for MPAndroidChart's utilities (not served): entry ordering and the viewport with its touch matrix.
package com.github.mikephil.charting.utils

import android.graphics.Matrix
import android.view.View
import com.github.mikephil.charting.data.Entry

class EntryXComparator : Comparator<Entry> {
    override fun compare(a: Entry, b: Entry): Int = a.x.compareTo(b.x)
}

/** A matrix that keeps its nine values itself, as zoom and pan need them read back. */
class ValuesMatrix : Matrix() {
    private val values = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)

    override fun getValues(out: FloatArray) = values.copyInto(out, 0, 0, 9).let { }

    override fun setValues(from: FloatArray) = from.copyInto(values, 0, 0, 9).let { }

    override fun set(src: Matrix?) = if (src == null) reset() else setValues(FloatArray(9).also { src.getValues(it) })

    override fun reset() = setValues(floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f))

    /** Scales about the pivot (px, py). */
    override fun postScale(sx: Float, sy: Float, px: Float, py: Float): Boolean {
        values[MSCALE_X] *= sx
        values[MTRANS_X] = (values[MTRANS_X] - px) * sx + px
        values[MSCALE_Y] *= sy
        values[MTRANS_Y] = (values[MTRANS_Y] - py) * sy + py
        return true
    }
}

/** The chart's zoom and pan: matrixTouch scales and translates the data area. */
class ViewPortHandler {
    val matrixTouch: Matrix = ValuesMatrix()

    fun refresh(newMatrix: Matrix, chart: View, invalidate: Boolean): Matrix {
        matrixTouch.set(newMatrix)
        if (invalidate) chart.invalidate()
        return matrixTouch
    }
}
