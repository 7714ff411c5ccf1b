/*
 * Hosts the plot fragment and the record list fragment under a header bar whose top margin slides
 * between 0 (plots hidden) and the plots container's height (plots shown). The header can be
 * dragged by touch or toggled from the options menu; on release or toggle a background thread
 * steps the margin and posts each value to a Handler, which sets it on the UI thread. plotsOpen
 * holds the target state, is saved with instance state, and is re-applied by snapping the margin
 * after the first layout or a configuration change. Request code 3 with an OK result sets up the
 * app-rating prompt.
 */
package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tjeannin.apprate.AppRate;
import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.view.utils.Statistics;

public class BpRecordsRoot extends Fragment {
    /**
     * Y of the last ACTION_DOWN, relative to the header view; drag offsets are measured from it.
     */
    float touchStartY;
    /**
     * Offset of the most recent move; its sign on release picks open (positive) or close. It is
     * not reset on ACTION_DOWN, so a release with no move reuses the value from an earlier
     * gesture, which starts at 0.
     */
    int dragOffset;
    /**
     * Target state rather than current position: it is set as soon as an animation starts.
     */
    boolean plotsOpen = false;
    ViewGroup plotsContainer;
    private LinearLayout headerLayout;
    private ImageView arrowImage;
    /**
     * The latest animation thread, kept so it can be interrupted.
     */
    private SleepAnimationThread sleepThread;

    /**
     * Jumps straight to the open position without animation; plotsContainer must already be laid
     * out, otherwise its height is 0.
     */
    final void snapOpen() {
        RelativeLayout.LayoutParams animLayoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        animLayoutParams.topMargin = plotsContainer.getHeight();
        headerLayout.setLayoutParams(animLayoutParams);
        arrowImage.setImageResource(R.drawable.ic_action_collapse);
        plotsOpen = true;
    }

    /**
     * Slides from the current margin down to 0; targetMargin is passed, but a closing thread does
     * not use it.
     */
    final void animateClose() {
        RelativeLayout.LayoutParams animLayoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        int targetMargin = plotsContainer.getHeight();
        int startMargin = animLayoutParams.topMargin;
        // The Handler is created here on the calling UI thread, so its messages are handled on
        // that thread, where layout params can be changed.
        PlotsAnimationHandler alphaAnimation = new PlotsAnimationHandler(this, headerLayout);
        sleepThread = new SleepAnimationThread(this, alphaAnimation, startMargin, targetMargin, -1);
        sleepThread.start();
        arrowImage.setImageResource(R.drawable.ic_action_expand);
        plotsOpen = false;
    }

    final void animateOpen() {
        RelativeLayout.LayoutParams animLayoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        int targetMargin = plotsContainer.getHeight();
        int startMargin = animLayoutParams.topMargin;
        PlotsAnimationHandler alphaAnimation = new PlotsAnimationHandler(this, headerLayout);
        // Direction 1 steps from the current margin up to the container height.
        sleepThread = new SleepAnimationThread(this, alphaAnimation, startMargin, targetMargin, 1);
        sleepThread.start();
        arrowImage.setImageResource(R.drawable.ic_action_collapse);
        plotsOpen = true;
    }

    /**
     * An interrupted thread returns at its next sleep without sending the final margin, so the
     * header stays where the last handled message put it.
     */
    final void stopAnimation() {
        if (sleepThread != null) {
            sleepThread.interrupt();
        }
    }

    private void togglePlots() {
        // A slide still running would post margins that fight the new one.
        stopAnimation();
        if (plotsOpen) {
            animateClose();
            Statistics.logEvent(BpRecordsRoot.class.getSimpleName(), "Close plots by menu button");
        } else {
            animateOpen();
            Statistics.logEvent(BpRecordsRoot.class.getSimpleName(), "Open plots by menu button");
        }
    }

    /**
     * Only request code 3 with RESULT_OK is acted on; it sets the rating prompt to wait at least 7
     * days and 7 launches and not to show after a crash.
     */
    private void handleResult(int requestCode, int resultCode) {
        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    AppRate alarm = new AppRate(getActivity());
                    alarm.setMinDaysUntilPrompt(7L)
                            .setMinLaunchesUntilPrompt(7L)
                            .setShowIfAppHasCrashed(false)
                            .init();
                }
                break;
        }
    }

    private void initFragments(Bundle savedInstanceState) {
        // Child fragments are added only on first creation; after recreation the child fragment
        // manager restores them, and only the saved plotsOpen is read.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fbrr_plots_fragment, new BpPlotsFragment());
            fragmentTransaction.add(R.id.fbrr_list_fragment, new BpRecordsListFragment());
            fragmentTransaction.commit();
        } else {
            plotsOpen = savedInstanceState.getBoolean("is_plots_open", false);
        }

        ViewTreeObserver vto = plotsContainer.getViewTreeObserver();
        if (vto.isAlive()) {
            // Heights are 0 before layout, so snapping open waits for the first global layout; the
            // listener removes itself so it runs once.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // API levels below 16 only have the older name of the removal method.
                    if (Build.VERSION.SDK_INT < 16) {
                        plotsContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        plotsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    if (plotsOpen) {
                        snapOpen();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_bp_records_root, null);
        arrowImage = (ImageView) rootView.findViewById(R.id.rlf_arrow_image);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.fbrr_linearLayout_headers);
        // The listener receives the header as v and keeps the root view to invalidate.
        headerLayout.setOnTouchListener(new HeaderTouchListener(this, rootView));
        plotsContainer = (ViewGroup) rootView.findViewById(R.id.fbrr_plots_fragment);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleResult(requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called on this fragment.
        setHasOptionsMenu(true);
        Statistics.logFragmentStart(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bp_records_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean actionCompleted = true;
        switch (item.getItemId()) {
            case R.id.menu_item_new_bp_record:
                Utils.openAddRecord(getActivity());
                break;
            case R.id.menu_item_chart:
                togglePlots();
                break;
            default:
                // Other items go to the superclass, and its answer is returned.
                actionCompleted = super.onOptionsItemSelected(item);
        }
        return actionCompleted;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        Statistics.endFragmentEvent(this);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragments(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_plots_open", plotsOpen);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Container height can change with the configuration, so an open panel is re-snapped to
        // the new height once the container has been laid out again.
        if (plotsOpen) {
            plotsContainer.post(new Runnable() {
                @Override
                public void run() {
                    snapOpen();
                }
            });
        }
    }

    static class HeaderTouchListener
            implements View.OnTouchListener {
        final BpRecordsRoot root;
        private final View header;

        public HeaderTouchListener(BpRecordsRoot root, View rootView) {
            this.root = root;
            this.header = rootView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The margin is read fresh on every event, so each move adds its offset to whatever
            // margin the previous event left.
            RelativeLayout.LayoutParams animLayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
            int maxMargin = root.plotsContainer.getHeight();
            int topMargin = animLayoutParams.topMargin;

            // Masking drops the pointer index bits, so secondary-pointer down and up events match
            // none of these cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Stopping the animation lets the finger take over from a running slide.
                    root.touchStartY = event.getY();
                    root.stopAnimation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    root.dragOffset = (int) (event.getY() - root.touchStartY);
                    topMargin += root.dragOffset;
                    // Clamps to the range 0 to container height. Example: height 400, margin 380
                    // and offset 50 give 430, clamped to 400; an offset of -500 gives 0.
                    topMargin = topMargin < maxMargin ? topMargin : maxMargin;
                    topMargin = topMargin > 0 ? topMargin : 0;

                    animLayoutParams.topMargin = topMargin;
                    v.setLayoutParams(animLayoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A positive last offset opens and anything else closes; the thread starts
                    // from wherever the drag left the margin.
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
            // Returning true keeps the header receiving the move and up events of the gesture.
            return true;
        }
    }

    /**
     * Takes the margin from msg.what and applies it to the target view on the Handler's thread.
     */
    static class PlotsAnimationHandler extends Handler {
        final BpRecordsRoot root;
        View target;

        public PlotsAnimationHandler(BpRecordsRoot root, View target) {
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

    /**
     * Steps a margin by 7 px per 1 ms sleep toward targetMargin (positive direction) or 0
     * (otherwise), sending each value as an empty message whose what field is the margin.
     */
    static class SleepAnimationThread extends Thread {
        private final int targetMargin;
        private final int direction;
        final BpRecordsRoot root;
        private final Handler handler;
        private int currentMargin;

        public SleepAnimationThread(BpRecordsRoot root, Handler handler, int startMargin, int targetMargin, int direction) {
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

            // Loops while more than one step remains, then snaps. Example opening from 0 to 100:
            // sends 7, 14, ..., 98, stops because only 2 is left, then sends 100.
            while (Math.abs(currentMargin - finalMargin) > Math.abs(delta)) {
                currentMargin = currentMargin + delta;
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                    return;
                }
                handler.sendEmptyMessage(currentMargin);
            }
            // The exact final value covers the remainder smaller than one step, so the margin
            // lands on its target.
            currentMargin = finalMargin;
            handler.sendEmptyMessage(currentMargin);
        }
    }
}
