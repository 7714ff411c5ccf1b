/*
 * Feeds reminders to a list view as one card per reminder, showing its time and comment. The list
 * passed in at construction is read directly. setReminders, called through the ReminderListener
 * interface, swaps in a new list and asks the view to redraw. Item ids are the reminders' own ids,
 * which lets the owning list report checked rows by id.
 */
package com.ixbebex.cardiojournal.view.modules.reminders;

import android.content.Context;
import android.os.Build;
import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.model.database.ReminderListener;
import com.ixbebex.cardiojournal.model.infrastructure.Reminder;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

class RemindersAdapter extends BaseAdapter implements ReminderListener {

    /**
     * Raw list of Reminder objects; getItem and getItemId cast each element to Reminder.
     */
    private List reminders;
    private final LayoutInflater inflater;


    public RemindersAdapter( Context context, List reminders ) {
        this.reminders = reminders;
        inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }


    @Override
    public void setReminders( LinkedList reminders ) {
        this.reminders = reminders;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return reminders.size();
    }


    @Override
    public Object getItem( int position ) {
        return reminders.get( position );
    }


    /**
     * Returns the stored reminder id rather than the position, so a checked row still names the
     * same reminder after the list changes.
     */
    @Override
    public long getItemId( int position ) {
        return ( ( Reminder ) getItem( position ) ).id;
    }


    /**
     * ListView.getCheckedItemIds relies on stable ids; without them it returns no ids, and the
     * fragment's edit and delete actions would receive nothing.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View resultView = convertView;
        if ( convertView == null ) {
            resultView = inflater.inflate( R.layout.list_item_reminder, parent, false );
        }

        CardView cardView = ( CardView ) resultView.findViewById( R.id.nlv_cardView );
        // The cast requires the card to sit directly inside a FrameLayout in the item layout.
        FrameLayout.LayoutParams clp = ( FrameLayout.LayoutParams ) cardView.getLayoutParams();
        int margin = ( int ) resultView.getResources().getDimension( R.dimen.cardview_default_elevation );

        // From API 21 on the shadow is drawn outside the card, so it gets margins equal to the
        // elevation; older versions set max elevation to that value instead.
        if ( android.os.Build.VERSION_CODES.LOLLIPOP <= android.os.Build.VERSION.SDK_INT ) {
            clp.setMargins( margin, margin, margin, margin );
        } else {
            cardView.setMaxCardElevation( margin );
        }
        cardView.setCardElevation( margin );
        cardView.setLayoutParams( clp );

        Reminder reminder = ( Reminder ) getItem( position );

        // Starts from the current date and time and overrides only the hour and minute. The short
        // time format drops the rest, so hour 7 and minute 5 show as 07:05 or 7:05 AM, depending
        // on locale.
        Calendar cd = Calendar.getInstance();
        cd.set( Calendar.HOUR_OF_DAY, reminder.hour );
        cd.set( Calendar.MINUTE, reminder.minute );
        DateFormat df = DateFormat.getTimeInstance( DateFormat.SHORT );
        String time = df.format( cd.getTime() );

        ( ( TextView ) resultView.findViewById( R.id.nlv_textView_time ) ).setText( time );
        ( ( TextView ) resultView.findViewById( R.id.nlv_textView_comment ) ).setText( reminder.comment );

        return resultView;
    }
}
