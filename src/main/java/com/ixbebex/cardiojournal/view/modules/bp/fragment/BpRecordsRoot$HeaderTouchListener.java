package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixbebex.cardiojournal.view.utils.Statistics;

/**
 * Dragging the header moves its top margin between 0 and the plots height. On release it animates
 * open or closed by drag direction.
 */
class BpRecordsRoot$HeaderTouchListener
        implements View.OnTouchListener {
    final BpRecordsRoot root;
    private final View header;

    public BpRecordsRoot$HeaderTouchListener(BpRecordsRoot root, View rootView) {
        this.root = root;
        this.header = rootView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        RelativeLayout.LayoutParams animLayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        int maxMargin = root.plotsContainer.getHeight();
        int topMargin = animLayoutParams.topMargin;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running slide so the drag controls the margin directly.
                root.touchStartY = event.getY();
                root.stopAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the touch-down Y and added to the current margin.
                // The result is clamped to [0, plots height]: with a height of 400, margin 390 and
                // offset 30, the margin becomes 400.
                root.dragOffset = (int) (event.getY() - root.touchStartY);
                topMargin += root.dragOffset;
                topMargin = topMargin < maxMargin ? topMargin : maxMargin;
                topMargin = topMargin > 0 ? topMargin : 0;

                animLayoutParams.topMargin = topMargin;
                v.setLayoutParams(animLayoutParams);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A positive dragOffset opens; zero or negative closes.
                if (root.dragOffset > 0) {
                    root.animateOpen();
                    Statistics.logEvent(BpRecordsRoot.class.getSimpleName(), "Open plots by gesture");
                } else {
                    root.animateClose();
                    Statistics.logEvent(BpRecordsRoot.class.getSimpleName(), "Close plots by gesture");
                }
                break;
        }
        header.invalidate();
        // Consuming every event keeps MOVE and UP events coming to this listener.
        return true;
    }
}
