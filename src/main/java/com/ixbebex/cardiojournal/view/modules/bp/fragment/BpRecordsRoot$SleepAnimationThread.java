package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.os.Handler;

/**
 * Steps the margin 7 px per 1 ms sleep toward the end value, then posts the exact end value.
 */
class BpRecordsRoot$SleepAnimationThread extends Thread {
    private final int targetMargin;
    private final int direction;
    final BpRecordsRoot root;
    private final Handler handler;
    private int currentMargin;

    public BpRecordsRoot$SleepAnimationThread(BpRecordsRoot root, Handler handler, int startMargin, int targetMargin, int direction) {
        this.root = root;
        this.currentMargin = startMargin;
        this.targetMargin = targetMargin;
        this.direction = direction;
        this.handler = handler;
    }

    @Override
    public void run() {
        int delta;
        int finalMargin;
        if (direction > 0) {
            delta = 7;
            finalMargin = targetMargin;
        } else {
            delta = -7;
            finalMargin = 0;
        }

        // Stops within one step of the end. Opening from 0 to 20 posts 7 and 14, then 20.
        while (Math.abs(currentMargin - finalMargin) > Math.abs(delta)) {
            currentMargin = currentMargin + delta;
            try {
                Thread.sleep(1);
            } catch (InterruptedException ex) {
                // When interrupted, the thread returns without posting the end value, leaving the
                // last posted margin in place.
                return;
            }
            handler.sendEmptyMessage(currentMargin);
        }
        currentMargin = finalMargin;
        handler.sendEmptyMessage(currentMargin);
    }
}
