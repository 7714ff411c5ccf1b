/*
 * Draws blood-pressure and pulse charts from all stored records and switches among loading, empty
 * and chart views. onActivityCreated starts loader 2, whose callbacks show the loading view, load
 * a cursor with BpCursorLoader, feed it to PlotHelper, then show the charts or the empty view.
 * onStart and onStop register the fragment with the record store, so a data change restarts that
 * loader. Touching a point on either chart opens BpCardDialog for that point.
 */
package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import androidx.loader.content.Loader;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.model.database.BpRecordStore;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecordRepository;
import com.ixbebex.cardiojournal.model.infrastructure.DataChangeListener;

import java.util.Calendar;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;

public class BpPlotsFragment extends Fragment implements DataChangeListener {
    /**
     * The application context, taken in onCreateView, so the loader built from it does not hold
     * the activity.
     */
    Context context;

    /*UI*/
    private TextView emptyView;
    private TextView loadingView;
    LineChartView pressurePlot;
    LineChartView pulsePlot;

    /*Data*/
    private LoaderManager.LoaderCallbacks<Cursor> loaderManager = new BpPlotsLoaderManager(this);
    private BpRecordRepository dataSource;

    /**
     * All four views are hidden first, so exactly one state is visible afterwards. It relies on
     * onCreateView having assigned all of them.
     */
    private void showView (VisibleView view){
        loadingView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        pressurePlot.setVisibility(View.INVISIBLE);
        pulsePlot.setVisibility(View.INVISIBLE);
        switch (view){
            case EMPTY_VIEW: emptyView.setVisibility(View.VISIBLE); break;
            case LOADING_VIEW: loadingView.setVisibility(View.VISIBLE); break;
            case CONTENT_VIEW:
                pressurePlot.setVisibility(View.VISIBLE);
                pulsePlot.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        context = getActivity().getApplicationContext();

        // Inflated without a parent, so layout parameters on the XML root are not applied.
        final View rootView = inflater.inflate(
                R.layout.fragment_bp_plots, null);

        emptyView = (TextView) rootView.findViewById(R.id.fbp_empty_view);
        loadingView = (TextView) rootView.findViewById(R.id.fbp_loading_view);
        pressurePlot = (LineChartView) rootView.findViewById(R.id.fbp_pressure_plot);
        pulsePlot = (LineChartView) rootView.findViewById(R.id.fbp_pulse_plots);

        pressurePlot.setOnValueTouchListener(new LineChartOnValueSelectListener() {
            // Shared by both charts, because pulsePlot reuses this listener; a touch on one chart
            // also blocks the other for 500 ms.
            private long lastClickTime = 0;

            @Override
            public void onValueDeselected() {
            }

            @Override
            public void onValueSelected(int i, int i2, PointValue value) {
                long currentTime = Calendar.getInstance().getTimeInMillis();

                // Ignore repeated touches within half a second
                if ((currentTime - lastClickTime) > 500) {
                    rootView.playSoundEffect(SoundEffectConstants.CLICK);
                    // The stamp moves only for accepted touches, so a burst of rapid touches opens
                    // one dialog. The dialog receives the point's timestamp as its record id.
                    lastClickTime = currentTime;
                    ((BpCardDialog)BpCardDialog.
                            newInstance(((PlotHelper.BpPointValue)value).
                                    getTimestamp())).show(getActivity().getSupportFragmentManager(), "bp_record_dialog");
                }
            }
        });

        pulsePlot.setOnValueTouchListener(pressurePlot.getOnValueTouchListener());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses dataSource, which onActivityCreated assigns, so onActivityCreated must have run
        // before this. The listener is removed again in onStop.
        dataSource.addListener(this);
    }

    @Override
    public void onStop() {
        dataSource.removeListener(this);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("PLOTS FR", "onActivityCreated");

        // Id 2 matches onDataChanged's restart. The saved state is passed as loader args, which
        // onCreateLoader ignores.
        LoaderManager.getInstance(this).initLoader(2, savedInstanceState, loaderManager);

        dataSource = BpRecordStore.getInstance(context);
    }

    @Override
    public void onDataChanged() {
        // Reloads only when both isVisible() and isAdded() hold; otherwise the change is ignored here.
        if(isVisible() && isAdded()) {
            Log.d("PLOTS FR","onDataChanged");
            // Restarting discards the current load and calls onCreateLoader again, so the loading
            // view shows until the new cursor arrives.
            LoaderManager.getInstance(this).restartLoader(2, null, loaderManager);
        }
    }

    /**
     * A static nested class that reaches the fragment's views and context only through the
     * reference it holds.
     */
    static class BpPlotsLoaderManager implements LoaderManager.LoaderCallbacks<Cursor> {
        final BpPlotsFragment fragment;

        BpPlotsLoaderManager(BpPlotsFragment fr) {fragment = fr;}

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            Log.d("PLOTS FR", "mPlotViewLoader onCreateLoader");
            fragment.showView(VisibleView.LOADING_VIEW);
            return new BpCursorLoader(fragment.context);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Log.d("PLOTS FR", "mPlotViewLoader onLoadFinished");
            // The charts are updated before the count check. With 0 to 2 records the chart data is
            // still set but hidden behind the empty view; 3 or more records show both charts.
            int cursorCount = data.getCount();
            new PlotHelper(fragment.pressurePlot, fragment.pulsePlot).updateChart(new Cursor[]{data});

            if (cursorCount < 3) {

                fragment.showView(VisibleView.EMPTY_VIEW);
            } else {
                fragment.showView(VisibleView.CONTENT_VIEW);
            }
        }

    }

    /**
     * The three mutually exclusive states that showView can display.
     */
    enum VisibleView {EMPTY_VIEW, LOADING_VIEW, CONTENT_VIEW}
}
