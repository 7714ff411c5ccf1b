package com.ixbebex.cardiojournal.view.modules.reminders;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.ixbebex.cardiojournal.R;

/**
 * Handles the contextual action mode: edit, select all and delete for the checked reminders.
 */
class RemindersFragment$MultiChoiceCallback implements AbsListView.MultiChoiceModeListener {


    final RemindersFragment fragment;


    RemindersFragment$MultiChoiceCallback( RemindersFragment fragment ) {
        this.fragment = fragment;
    }


    @Override
    public boolean onActionItemClicked( ActionMode mode, MenuItem item ) {
        boolean result = false;

        switch ( item.getItemId() ) {
            case R.id.menu_item_edit_record:
                long[] idArray = fragment.listView.getCheckedItemIds();
                // Edit acts only when exactly one row is checked; otherwise nothing happens, but
                // the click still counts as handled.
                if ( idArray.length == 1 ) {
                    long id = idArray[0];
                    fragment.showEditDialog( fragment.repository.getReminder( id ) );
                }
                result = true;
                break;

            case R.id.menu_item_select_all:
                for ( int i = 0; i < fragment.listView.getCount(); i++ ) {
                    fragment.listView.setItemChecked( i, true );
                }
                result = true;
                break;
            case R.id.menu_item_delete_record:
                // The ids are read before finish(), because finishing a modal choice action mode
                // clears the checked items.
                long[] ids = fragment.listView.getCheckedItemIds();
                mode.finish();
                fragment.repository.deleteReminders( ids );

                result = true;
                break;
        }
        return result;
    }


    @Override
    public boolean onCreateActionMode( ActionMode mode, Menu menu ) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate( R.menu.shared_context_menu, menu );

        // Kept so the fragment can end the mode itself.
        fragment.actionMode = mode;
        return true;
    }


    @Override
    public void onDestroyActionMode( ActionMode mode ) {
        mode.invalidate();
    }


    @Override
    public void onItemCheckedStateChanged( ActionMode mode, int position, long id, boolean checked ) {
        // The title is the "chosen" text plus the checked count, such as "<text> 3".
        mode.setTitle( fragment.getString( R.string.menu_item_chosen )
                       + " " + fragment.listView.getCheckedItemCount() );

        MenuItem item = mode.getMenu().findItem( R.id.menu_item_edit_record );
        // Edit applies to a single reminder, so it is shown only while exactly one row is checked.
        boolean visible = fragment.listView.getCheckedItemCount() == 1;

        item.setVisible( visible );
    }


    @Override
    public boolean onPrepareActionMode( ActionMode mode, Menu menu ) {
        // Returns false because the menu is not changed here; edit visibility is updated per check
        // change instead.
        return false;
    }
}
