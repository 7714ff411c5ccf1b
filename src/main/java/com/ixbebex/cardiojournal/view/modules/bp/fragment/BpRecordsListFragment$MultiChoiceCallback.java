package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.content.Intent;
import android.os.Parcelable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cocosw.undobar.UndoBarController;
import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.model.exceptions.BloodPressureException;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecord;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecordBuilder;

import java.util.Calendar;

/**
 * Action mode for a multi-selection: edit one record, delete, select all, or merge.
 */
class BpRecordsListFragment$MultiChoiceCallback implements android.widget.AbsListView.MultiChoiceModeListener {
    final BpRecordsListFragment fragment;

    BpRecordsListFragment$MultiChoiceCallback(BpRecordsListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Averages the checked records into one new record. Integer division truncates, so systolic
     * 120 and 125 gives 122. checkedIds must be non-empty, and merge is only visible with more
     * than one item checked. Non-empty notes are joined as "- note;" lines.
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
        // Mean timestamp: records at 10:00 and 10:30 give 10:15.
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
        String modeTitle = fragment.getString(R.string.menu_item_chosen) + " " + fragment.listView.getCheckedItemCount();
        // Edit is offered only for exactly one checked record.
        actionMode.getMenu().findItem(R.id.menu_item_edit_record).setVisible(fragment.listView.getCheckedItemCount() == 1);
        updateMergeVisibility(actionMode);
        actionMode.setTitle(modeTitle);
    }

    /**
     * Merge is shown only for two or more records whose times span under one hour (3600 * 1000
     * ms). A span of exactly 60 minutes hides it.
     */
    private void updateMergeVisibility(ActionMode actionMode) {
        if (fragment.listView.getCheckedItemCount() > 1) {
            long[] checkedIds = fragment.listView.getCheckedItemIds();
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
                // The mode stays open after select all, so the user can act on the full selection.
                for (int i = 0; i < fragment.listView.getCount(); ++i) {
                    fragment.listView.setItemChecked(i, true);
                }
                actionComplete = true;
                break;
            case R.id.menu_item_merge:
                try {
                    checkedItems = fragment.listView.getCheckedItemIds();
                    BpRecord mergedRecord = buildMergedRecord(checkedItems);
                    // The merged record is added before the originals are deleted, and its id is
                    // kept for the callback passed to f.a.
                    final long newId = fragment.recordRepository.addRecord(mergedRecord);
                    fragment.recordRepository.deleteRecords(checkedItems);
                    // The count is read before mode.finish() clears the selection.
                    String message = fragment.getString(R.string.successful_merge) + ": "
                            + fragment.listView.getCheckedItemCount();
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
        // Kept so that onStop can finish the mode.
        fragment.actionMode = mode;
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
        // Menu items are adjusted in updateActionMode instead, so nothing changes here.
        return false;
    }
}
