/*
 * Shows stored blood-pressure readings in a list fed by a cursor loader, opens a detail dialog on
 * tap, and offers a multi-select action mode to edit, delete, select all or merge readings. The
 * fragment listens to the record repository between onStart and onStop, and each data change
 * restarts loader 1, whose callbacks swap the new cursor into the adapter. Scroll state and
 * checked positions saved in onSaveInstanceState are read back in onActivityCreated but applied
 * only in onLoadFinished, once rows exist. The two static nested classes read the fragment's
 * fields directly, so they depend on onActivityCreated having set the repository, adapter and list
 * view.
 */
package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cocosw.undobar.UndoBarController;
import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.model.database.BpRecordStore;
import com.ixbebex.cardiojournal.model.exceptions.BloodPressureException;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecord;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecordBuilder;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecordRepository;
import com.ixbebex.cardiojournal.model.infrastructure.DataChangeListener;

import java.util.ArrayList;
import java.util.Calendar;

public class BpRecordsListFragment extends ListFragment implements DataChangeListener {
    BpCursorAdapter adapter;
    BpRecordRepository recordRepository;
    ListView listView;
    Context context;
    /**
     * Scroll state read from the saved bundle; held until the first load finishes, then applied
     * once and cleared so later reloads keep the current scroll position.
     */
    Parcelable listState;
    /**
     * Integer positions that were checked when state was saved, or null; applied and cleared in
     * onLoadFinished in the same way as listState.
     */
    ArrayList checkedPositions;
    private View emptyView;
    /**
     * Set when the contextual mode is created so onStop can finish it.
     */
    ActionMode actionMode;
    /**
     * Shared by initLoader and restartLoader so both use the same callbacks for loader id 1.
     */
    private LoaderManager.LoaderCallbacks loaderCallbacks = new BpRecordsLoaderManager(this);

    public BpRecordsListFragment() {
        Log.d("LIST", "BpRecordsListFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("LIST", "onCreateView");
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_bp_records_list, null);
        // Only looked up here; it is attached in onActivityCreated, where the list view is
        // available.
        emptyView = rootView.findViewById(R.id.fbrl_empty_list_textView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("LIST", "onStart");
        // recordRepository is assigned in onActivityCreated, which runs before onStart, so it is
        // set by now; the listener is removed again in onStop.
        recordRepository.addListener(this);
    }

    @Override
    public void onStop() {
        Log.d("LIST", "onStop");
        // Finishing an open action mode removes the contextual bar and its selection before the
        // fragment stops.
        if (actionMode != null) {
            actionMode.finish();
        }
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
            checkedPositions = savedInstanceState.getIntegerArrayList("checked_pos");
        }
        // Must be set before onStart registers the listener and before the action-mode callbacks
        // look up records.
        recordRepository = BpRecordStore.getInstance(context);
        // The adapter starts with no cursor; rows appear only when onLoadFinished swaps one in.
        adapter = new BpCursorAdapter(context, null, true);
        listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setEmptyView(emptyView);
        listView.setBackgroundColor(getResources().getColor(R.color.White));
        listView.setAdapter(adapter);
        // In modal multi-choice mode a long press starts the action mode handled by
        // MultiChoiceCallback, and getCheckedItemIds returns the adapter's row ids.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new MultiChoiceCallback(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // id is the row id from the cursor adapter, so the dialog gets the record's id
                // rather than its list position.
                BpCardDialog.newInstance(id).show(getParentFragmentManager(), "bp_record_dialog");
            }
        });
        // initLoader reuses an existing loader 1 after recreation, so its last cursor is delivered
        // again instead of a new query starting.
        LoaderManager.getInstance(this).initLoader(1, null, loaderCallbacks);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("LIST", "onSaveInstanceState");
        if (listView != null) {
            outState.putParcelable("list_instance_state", listView.onSaveInstanceState());
            // The sparse array can hold false entries for positions that were unchecked, so only
            // keys whose value is true are kept. Example: {2:true, 5:false, 7:true} is saved as
            // [2, 7].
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

    /**
     * Loader callbacks that hold the fragment directly; every callback reads its fields, so they
     * assume onActivityCreated has run.
     */
    static class BpRecordsLoaderManager implements LoaderManager.LoaderCallbacks<Cursor> {
        final BpRecordsListFragment fragment;

        BpRecordsLoaderManager(BpRecordsListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Creates the loader from the fragment's context; the id and args are not used.
            return new BpCursorLoader(fragment.context);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Log.d("LIST", "onLoadFinished");
            // Saved state is restored only after the swap, since before it the list has no rows to
            // scroll to or check.
            fragment.adapter.swapCursor(data);
            if (fragment.listState != null) {
                fragment.listView.onRestoreInstanceState(fragment.listState);
                fragment.listState = null;
            }
            if (fragment.checkedPositions != null) {
                // Positions index the freshly loaded rows; checking a row under the modal choice
                // mode starts the action mode again if it is not open.
                for (int i : (ArrayList<Integer>) fragment.checkedPositions) {
                    fragment.listView.setItemChecked(i, true);
                }
                // Cleared so later reloads from onDataChanged do not re-check old positions.
                fragment.checkedPositions = null;
            }
        }
    }

    /**
     * Drives the contextual bar: keeps the title and item visibility in step with the checked
     * count and runs the chosen action on the checked record ids.
     */
    static class MultiChoiceCallback implements android.widget.AbsListView.MultiChoiceModeListener {
        final BpRecordsListFragment fragment;

        MultiChoiceCallback(BpRecordsListFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Averages systolic, diastolic, pulse and timestamp over the checked records with integer
         * division, so fractions are dropped: systolic 121 and 130 give 251 / 2 = 125. Non-empty
         * comments are joined as "- text;" lines under the merged-record label and the record
         * count. The divisor is the number of checked ids; the merge item is made visible only
         * with more than one row checked.
         */
        private BpRecord buildMergedRecord(long[] checkedIds) {
            int systolicSum = 0, diastolicSum = 0, pulseSum = 0;
            long millisSum = 0;
            StringBuilder notesBuilder = new StringBuilder();
            for (long id : checkedIds) {
                BpRecord record = fragment.recordRepository.getRecord(id);
                systolicSum += record.systolic;
                diastolicSum += record.diastolic;
                pulseSum += record.pulse;
                millisSum += record.timestamp;
                if (!record.comment.isEmpty()) {
                    notesBuilder.append("- " + record.comment + ";\n");
                }
            }
            Calendar calendar = Calendar.getInstance();
            // The builder takes a Calendar, so the average time is set on one; readings at 10:00
            // and 10:40 give 10:20.
            calendar.setTimeInMillis(millisSum / checkedIds.length);
            return new BpRecordBuilder().
                    setSystolic(systolicSum / checkedIds.length).
                    setDiastolic(diastolicSum / checkedIds.length).
                    setPulse(pulseSum / checkedIds.length).
                    setTime(calendar).
                    setNote(fragment.getString(R.string.merged_record) + " " + checkedIds.length + "\n" + notesBuilder.toString()).
                    build();
        }

        private void updateActionMode(ActionMode actionMode) {
            // Called on creation and after every check change, so the title and the edit and merge
            // items follow the current count; edit is shown only when exactly one row is checked.
            String modeTitle = fragment.getString(R.string.menu_item_chosen) + " " + fragment.listView.getCheckedItemCount();
            actionMode.getMenu().findItem(R.id.menu_item_edit_record).setVisible(fragment.listView.getCheckedItemCount() == 1);
            updateMergeVisibility(actionMode);
            actionMode.setTitle(modeTitle);
        }

        private void updateMergeVisibility(ActionMode actionMode) {
            // Merge is offered only when more than one row is checked and the gap between the
            // earliest and latest reading is under one hour (3600 * 1000 ms). Example: 10:00 and
            // 10:59 qualifies; 10:00 and 11:00 does not, since the test is strict.
            if (fragment.listView.getCheckedItemCount() > 1) {
                long[] checkedIds = fragment.listView.getCheckedItemIds();
                // Starting at the extremes makes the first timestamp both the min and the max.
                long minMillis = Long.MAX_VALUE;
                long maxMillis = Long.MIN_VALUE;
                long millis;
                for (long id : checkedIds) {
                    millis = fragment.recordRepository.getRecord(id).timestamp;
                    minMillis = millis < minMillis ? millis : minMillis;
                    maxMillis = millis > maxMillis ? millis : maxMillis;
                }
                boolean isVisible = maxMillis - minMillis < 3600 * 1000;
                actionMode.getMenu().findItem(R.id.menu_item_merge).setVisible(isVisible);
            } else {
                actionMode.getMenu().findItem(R.id.menu_item_merge).setVisible(false);
            }
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            boolean actionComplete = false;
            switch (item.getItemId()) {
                case R.id.menu_item_edit_record:
                    long[] checkedItems = fragment.listView.getCheckedItemIds();
                    // Only a single checked id opens the edit activity, which receives it under
                    // the "record" extra; the mode is finished either way.
                    if (checkedItems.length == 1) {
                        Intent intent = new Intent("com.ixbebex.cardiojournal.edit_record");
                        intent.putExtra("record", checkedItems[0]);
                        fragment.startActivity(intent);
                    }
                    mode.finish();
                    actionComplete = true;
                    break;
                case R.id.menu_item_delete_record:
                    checkedItems = fragment.listView.getCheckedItemIds();
                    Utils.deleteRecords(fragment.getActivity(), checkedItems);
                    mode.finish();
                    actionComplete = true;
                    break;
                case R.id.menu_item_select_all:
                    // Checks every row position the list currently has and leaves the mode open;
                    // each check calls onItemCheckedStateChanged, which refreshes the title and
                    // items.
                    for (int i = 0; i < fragment.listView.getCount(); ++i) {
                        fragment.listView.setItemChecked(i, true);
                    }
                    actionComplete = true;
                    break;
                case R.id.menu_item_merge:
                    try {
                        checkedItems = fragment.listView.getCheckedItemIds();
                        // The merged record is added before the originals are deleted; newId is
                        // final so the undo listener can capture it.
                        BpRecord mergedRecord = buildMergedRecord(checkedItems);
                        final long newId = fragment.recordRepository.addRecord(mergedRecord);
                        fragment.recordRepository.deleteRecords(checkedItems);
                        String message = fragment.getString(R.string.successful_merge) + ": "
                                + fragment.listView.getCheckedItemCount();
                        // The undo listener calls commit on the repository and then deletes the
                        // merged record by its id.
                        UndoBarController.show(fragment.getActivity(), message, new UndoBarController.UndoListener() {
                            @Override
                            public void onUndo(Parcelable token) {
                                fragment.recordRepository.commit();
                                fragment.recordRepository.deleteRecords(new long[]{newId});
                            }
                        });
                        mode.finish();
                        actionComplete = true;
                        break;
                    } catch (BloodPressureException ex) {
                        ex.printStackTrace();
                    }
            }
            return actionComplete;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.shared_context_menu, menu);
            // Stored so onStop can finish the mode.
            fragment.actionMode = mode;
            // Sets the title and item visibility from the current count before the bar is first
            // shown.
            updateActionMode(mode);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mode.invalidate();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode,
                                              int position, long id, boolean checked) {
            updateActionMode(mode);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu is not changed here; updateActionMode edits it
            // directly.
            return false;
        }
    }
}
