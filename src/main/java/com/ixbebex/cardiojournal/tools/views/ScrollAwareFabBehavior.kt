/*
 * Tells a view, through a CoordinatorLayout behavior, to hide or show according to how much
 * vertical nested scrolling its siblings consume.
 */
package com.ixbebex.cardiojournal.tools.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import common.hide
import common.show

// Hides the view while the content scrolls down and shows it again when it scrolls up
class ScrollAwareFabBehavior(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<View>() {

    /**
     * Only vertical nested scrolls are followed, so horizontal scrolling never hides or shows the
     * view.
     */
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
    }

    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
        // The direction comes from the consumed delta, so a fling that the content can no longer
        // consume leaves the view as it is, and zero changes nothing.
        if (dyConsumed > 0) {
            child.hide(500)
        } else if (dyConsumed < 0) {
            child.show(500)
        }
    }
}
