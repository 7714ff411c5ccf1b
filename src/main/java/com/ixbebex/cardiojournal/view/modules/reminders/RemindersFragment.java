/*
 * Shows the saved reminders in a list and lets the user add, edit and delete them. onCreate
 * obtains the shared ReminderRepository and builds the adapter over its reminder list.
 * onActivityCreated attaches that adapter to the list view in modal multi-select mode. onStart and
 * onStop subscribe the adapter to repository changes only between those two calls. Adding goes
 * through the options menu, while edit, select-all and delete come from the contextual action bar
 * run by MultiChoiceCallback; both dialogs share one layout and write straight to the repository.
 */
package com.ixbebex.cardiojournal.view.modules.reminders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.model.database.ReminderRepository;
import com.ixbebex.cardiojournal.model.infrastructure.Reminder;
import com.ixbebex.cardiojournal.view.utils.CustomDialogFragment;
import com.ixbebex.cardiojournal.view.utils.Statistics;

import java.util.Calendar;

public class RemindersFragment extends Fragment {

    /**
     * Activity captured in onCreate and used to inflate and build the dialogs.
     */
    private Context context;

    RemindersAdapter adapter;
    private View emptyView;
    ListView listView;
    ReminderRepository repository;

    /**
     * Set when the contextual bar opens so that onPause can close it.
     */
    ActionMode actionMode;


    /**
     * Opens a dialog with a 24-hour time picker and an empty comment field. On confirm, it stores
     * a new reminder built from the picked hour, minute and text.
     */
    private void showAddDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final View view = inflater.inflate( R.layout.dialog_add_reminder, null );

        final TimePicker picker = ( TimePicker ) view.findViewById( R.id.and_timePicker );
        picker.setIs24HourView( true );

        Calendar cd = Calendar.getInstance();
        // Only the hour is preset; the minute keeps the picker's own starting value.
        picker.setCurrentHour( cd.get( Calendar.HOUR_OF_DAY ) );

        final EditText commentText = ( EditText ) view.findViewById( R.id.and_editText_comment );

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( R.string.menu_item_new_reminder )
               .setView( view )
               .setPositiveButton( R.string.button_add, new DialogInterface.OnClickListener() {
                   public void onClick( DialogInterface dialog, int id ) {

                       int hour = picker.getCurrentHour();
                       int minute = picker.getCurrentMinute();
                       String comment = String.valueOf( commentText.getText() );

                       repository.addReminder( new Reminder( hour, minute, comment ) );
                       // Redraws the list from whatever the adapter already holds; a new list
                       // pushed through setReminders arrives separately while the listener is
                       // registered.
                       adapter.notifyDataSetChanged();

                       Statistics.logEvent( RemindersFragment.class.getSimpleName(), "Add reminder" );
                   }
               } )
               .setCancelable( true );
        // The dialog is shown through a dialog fragment registered with the parent fragment
        // manager under this tag.
        CustomDialogFragment df = CustomDialogFragment.newInstance( builder.create() );
        df.show( getParentFragmentManager(), "create_reminder_dialog" );
    }


    /**
     * Opens the same layout as the add dialog, pre-filled with the given reminder's time and
     * comment. The reminder must be non-null because its fields are read at once.
     */
    void showEditDialog( final Reminder reminder ) {
        LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final View view = inflater.inflate( R.layout.dialog_add_reminder, null );

        final TimePicker picker = ( TimePicker ) view.findViewById( R.id.and_timePicker );
        picker.setIs24HourView( true );

        picker.setCurrentHour( reminder.hour );
        picker.setCurrentMinute( reminder.minute );

        final EditText commentText = ( EditText ) view.findViewById( R.id.and_editText_comment );
        commentText.setText( reminder.comment );

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( R.string.title_edit_reminder )
               .setView( view )
               .setPositiveButton( R.string.button_edit, new DialogInterface.OnClickListener() {
                   public void onClick( DialogInterface dialog, int id ) {
                       int hour = picker.getCurrentHour();
                       int minute = picker.getCurrentMinute();
                       String comment = String.valueOf( commentText.getText() );

                       // Editing replaces the old reminder with a new one
                       repository.deleteReminders( new long[] {reminder.id} );
                       // Built from the edited values only; the old id is not passed to the new
                       // Reminder.
                       repository.addReminder( new Reminder( hour, minute, comment ) );
                       adapter.notifyDataSetChanged();

                       Statistics.logEvent( RemindersFragment.class.getSimpleName(), "Edit reminder" );
                   }
               } )
               .setCancelable( true );
        CustomDialogFragment df = CustomDialogFragment.newInstance( builder.create() );
        df.show( getParentFragmentManager(), "edit_reminder_dialog" );
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        super.onCreateView( inflater, container, savedInstanceState );

        // Only finds the list and its empty-state view here; wiring them up waits for
        // onActivityCreated, by which point onCreate has built the adapter.
        View v = inflater.inflate( R.layout.fragment_reminder, null );
        listView = ( ListView ) v.findViewById( R.id.nf_listView );
        emptyView = v.findViewById( R.id.nf_empty_list_textView );

        return v;
    }


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setHasOptionsMenu( true );
        // The repository is one shared instance, created on first use with this activity's loader
        // manager.
        context = getActivity();

        repository = ReminderRepository.getInstance() == null
                             ? ReminderRepository.createInstance( context, getActivity().getLoaderManager() )
                             : ReminderRepository.getInstance();
        // The adapter starts from the repository's current list; later changes arrive through
        // setReminders once onStart registers it.
        adapter = new RemindersAdapter( context, repository.getReminders() );

        Statistics.logFragmentStart( this );
    }


    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        inflater.inflate( R.menu.reminders_fragment_menu, menu );
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case R.id.menu_item_new_reminder:
                showAddDialog();
                break;
        }
        // The new-reminder item also falls through to the default handling, whose result is
        // returned.
        return super.onOptionsItemSelected( item );
    }


    @Override
    public void onStart() {
        super.onStart();

        // Paired with removeListener in onStop; the adapter only receives repository updates between
        // these two calls.
        repository.addListener( adapter );
    }


    @Override
    public void onStop() {
        Statistics.endFragmentEvent( this );

        repository.removeListener( adapter );
        super.onStop();
    }


    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        repository = ReminderRepository.getInstance() == null
                             ? ReminderRepository.createInstance( context, getActivity().getLoaderManager() )
                             : ReminderRepository.getInstance();

        listView.setAdapter( adapter );
        // The empty view is shown in place of the list whenever the adapter has no reminders.
        listView.setEmptyView( emptyView );
        listView.setItemsCanFocus( false );
        // Modal multi-choice mode starts the contextual action bar on a long press and routes
        // every check change through the callback below.
        listView.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE_MODAL );
        listView.setMultiChoiceModeListener( new MultiChoiceCallback( this ) );
    }


    @Override
    public void onPause() {
        // Ends any open contextual bar when the fragment pauses. The field is cleared so that a
        // later pause does not finish the same mode again.
        if ( actionMode != null ) {
            actionMode.finish();
            actionMode = null;
        }
        super.onPause();
    }

    /**
     * Runs the contextual action bar for checked reminders, reading selections from the fragment's
     * list view by id.
     */
    static class MultiChoiceCallback implements AbsListView.MultiChoiceModeListener {


        final RemindersFragment fragment;


        MultiChoiceCallback( RemindersFragment fragment ) {
            this.fragment = fragment;
        }


        @Override
        public boolean onActionItemClicked( ActionMode mode, MenuItem item ) {
            boolean result = false;

            switch ( item.getItemId() ) {
                case R.id.menu_item_edit_record:
                    long[] idArray = fragment.listView.getCheckedItemIds();
                    // Editing applies only when exactly one row is checked. With several rows
                    // checked nothing is opened here, yet the click still counts as handled.
                    if ( idArray.length == 1 ) {
                        long id = idArray[0];
                        fragment.showEditDialog( fragment.repository.getReminder( id ) );
                    }
                    result = true;
                    break;

                case R.id.menu_item_select_all:
                    // Checks every row the list currently shows; each call fires
                    // onItemCheckedStateChanged, which updates the title and the edit item.
                    for ( int i = 0; i < fragment.listView.getCount(); i++ ) {
                        fragment.listView.setItemChecked( i, true );
                    }
                    result = true;
                    break;
                case R.id.menu_item_delete_record:
                    // The ids are copied before the mode is finished, because finishing it clears
                    // the list's checked items.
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

            fragment.actionMode = mode;
            // Returning true lets the bar appear with the shared context menu.
            return true;
        }


        @Override
        public void onDestroyActionMode( ActionMode mode ) {
            mode.invalidate();
        }


        @Override
        public void onItemCheckedStateChanged( ActionMode mode, int position, long id, boolean checked ) {
            // The title is the chosen label followed by the current count, so it ends in 3 after
            // three rows are checked.
            mode.setTitle( fragment.getString( R.string.menu_item_chosen )
                           + " " + fragment.listView.getCheckedItemCount() );

            MenuItem item = mode.getMenu().findItem( R.id.menu_item_edit_record );
            // Edit is offered only for a single selection, matching the length check in
            // onActionItemClicked.
            boolean visible = fragment.listView.getCheckedItemCount() == 1;

            item.setVisible( visible );
        }


        @Override
        public boolean onPrepareActionMode( ActionMode mode, Menu menu ) {
            // false reports that the menu was not changed; visibility updates happen in
            // onItemCheckedStateChanged instead.
            return false;
        }
    }
}
