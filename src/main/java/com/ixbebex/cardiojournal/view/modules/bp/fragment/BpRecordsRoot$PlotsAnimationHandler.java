package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Applies margins posted by SleepAnimationThread, with msg.what as the top margin in pixels. The
 * handler is built on the thread calling animateOpen or animateClose, so layout changes run there
 * rather than on the animation thread.
 */
class BpRecordsRoot$PlotsAnimationHandler extends Handler {
    final BpRecordsRoot root;
    View target;

    public BpRecordsRoot$PlotsAnimationHandler(BpRecordsRoot root, View target) {
        this.root = root;
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {
        RelativeLayout.LayoutParams animLayoutParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
        animLayoutParams.topMargin = msg.what;
        target.setLayoutParams(animLayoutParams);
    }
}
