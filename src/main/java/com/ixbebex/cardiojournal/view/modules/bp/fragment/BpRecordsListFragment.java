package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.model.database.BpRecordStore;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecordRepository;
import com.ixbebex.cardiojournal.model.infrastructure.DataChangeListener;

import java.util.ArrayList;

/**
 * Record list backed by a cursor loader. The fragment stays subscribed to the repository only
 * between onStart and onStop.
 */
public class BpRecordsListFragment extends ListFragment implements DataChangeListener {
    BpCursorAdapter adapter;
    BpRecordRepository recordRepository;
    ListView listView;
    Context context;
    /**
     * Scroll state from the last save. It is held until the first load finishes so that it is
     * applied to a filled list, and is then cleared.
     */
    Parcelable listState;
    /**
     * Positions that were checked at save time. They are re-applied once after the first load,
     * then set to null.
     */
    ArrayList checkedPositions;
    private View emptyView;
    ActionMode actionMode;
    private LoaderManager.LoaderCallbacks loaderCallbacks = new BpRecordsListFragment$BpRecordsLoaderManager(this);

    public BpRecordsListFragment() {
        Log.d("LIST", "BpRecordsListFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("LIST", "onCreateView");
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_bp_records_list, null);
        emptyView = rootView.findViewById(R.id.fbrl_empty_list_textView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("LIST", "onStart");
        recordRepository.addListener(this);
    }

    @Override
    public void onStop() {
        Log.d("LIST", "onStop");
        // Ends any open multi-select mode before the fragment stops.
        if (actionMode != null) {
            actionMode.finish();
        }
        // Matches addListener in onStart, so data changes reach this fragment only while it is
        // started.
        recordRepository.removeListener(this);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("LIST", "onActivityCreated");
        if (savedInstanceState != null) {
            Parcelable listState = savedInstanceState.getParcelable("list_instance_state");
            if (listState != null) {
                this.listState = listState;
            }
            // This is null when the key was not saved; onLoadFinished then skips restoring checks.
            checkedPositions = savedInstanceState.getIntegerArrayList("checked_pos");
        }
        // This is set here rather than in onCreateView. onStart runs after onActivityCreated, so
        // the repository is non-null before addListener is called.
        recordRepository = BpRecordStore.getInstance(context);
        // Starts with no cursor; onLoadFinished swaps one in.
        adapter = new BpCursorAdapter(context, null, true);
        listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setEmptyView(emptyView);
        listView.setBackgroundColor(getResources().getColor(R.color.White));
        listView.setAdapter(adapter);
        // Modal multi-choice mode: selecting items opens an action mode driven by
        // MultiChoiceCallback.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new BpRecordsListFragment$MultiChoiceCallback(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                BpCardDialog.newInstance(id).show(getParentFragmentManager(), "bp_record_dialog");
            }
        });
        // Loader id 1 must match the id restarted in restoreLoader.
        LoaderManager.getInstance(this).initLoader(1, null, loaderCallbacks);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("LIST", "onSaveInstanceState");
        if (listView != null) {
            outState.putParcelable("list_instance_state", listView.onSaveInstanceState());
            // The sparse array can keep entries that are false, so only true keys are saved.
            SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
            ArrayList integerSparseBooleanArray = new ArrayList();
            for (int i = 0; i < sparseBooleanArray.size(); i++) {
                int key = sparseBooleanArray.keyAt(i);
                if (sparseBooleanArray.get(key)) {
                    integerSparseBooleanArray.add(key);
                }
            }
            outState.putIntegerArrayList("checked_pos", integerSparseBooleanArray);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("LIST", "onResume");
    }

    @Override
    public void onDataChanged() {
        // Reloads through loader 1 only when both isVisible() and isAdded() hold. Otherwise no reload happens.
        if (isVisible() && isAdded()) {
            LoaderManager.getInstance(this).restartLoader(1, null, loaderCallbacks);
        }
    }
}
