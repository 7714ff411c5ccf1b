/*
 * Shows the saved advice cards in a vertical staggered grid whose column count follows the screen
 * width, and keeps the scroll position across recreation. onCreateView builds the list and, when a
 * saved bundle exists, scrolls to a stored position; onSaveInstanceState writes the first visible
 * position of each column under the same key. The start and stop of the screen are reported to
 * Statistics in onCreate and onStop.
 */
package com.ixbebex.cardiojournal.view.modules.advices;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.view.utils.Statistics;

import java.util.Arrays;

public class AdvicesFragment extends Fragment{
    private StaggeredGridLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advices, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fa_listView);
        recyclerView.setAdapter(new CardAdapter(getActivity()));
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // column count depends on the screen width in dp
        float dpWidth = metrics.widthPixels / metrics.density;
        int count;
        // For example, a 1080 px wide screen at density 2.625 is about 411 dp, giving one column;
        // above 500 dp gives two columns, above 720 dp three.
        if(dpWidth > 720) {
            count = 3;
        } else if(dpWidth > 500) {
            count = 2;
        } else {
            count = 1;
        }
        layoutManager = new StaggeredGridLayoutManager(count, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        if(savedInstanceState != null){
            // The key must match the one written in onSaveInstanceState.
            int[] lastViewedPositions = savedInstanceState.getIntArray("recycler_state");
            if(lastViewedPositions != null){
                // scroll to the smallest saved position that is valid
                Arrays.sort(lastViewedPositions);
                for (int lastViewedPosition : lastViewedPositions) {
                    if (lastViewedPosition != -1) {
                        layoutManager.scrollToPosition(lastViewedPosition);
                        break;
                    }
                }
                Log.d("ADVICES RESTORE", Arrays.toString(lastViewedPositions));
            }

        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Statistics.logFragmentStart(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        // Stop is tracked before the super call, the reverse of start in onCreate().
        Statistics.endFragmentEvent(this);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // layoutManager is only set in onCreateView, so it stays null if the view was never
            // created.
            if (layoutManager != null) {
                outState.putIntArray("recycler_state", layoutManager.findFirstVisibleItemPositions((int[]) null));
                Log.d("ADVICES SAVE", Arrays.toString(layoutManager.findFirstVisibleItemPositions((int[]) null)));
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }
}
