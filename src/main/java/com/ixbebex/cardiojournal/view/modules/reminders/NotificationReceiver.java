/*
 * Turns a broadcast carrying a reminder into a system notification. onReceive reacts only to the
 * matching action; it takes the parcelled Reminder out of the intent and hands it to
 * showReminderNotification. That method is public and static, so it can also be called directly
 * with any context. The reminder's id is used both as the notification id and as the pending
 * intent's request code.
 */
package com.ixbebex.cardiojournal.view.modules.reminders;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import androidx.core.app.NotificationCompat;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.model.infrastructure.Reminder;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive( Context context, Intent intent ) {
        if ( intent.getAction().equals( "billet_send_action" ) ) {
            Reminder reminder = intent.getParcelableExtra( "billet_key" );
            showReminderNotification( context, reminder );
        }
    }

    public static void showReminderNotification( Context context, Reminder reminder ) {
        String smallIconText = context.getString( R.string.notif_message );

        Intent newRecordIntent = new Intent( "com.ixbebex.cardiojournal.add_record" );

        Resources res = context.getResources();
        Bitmap largeIcon = ( ( BitmapDrawable ) res.getDrawable( R.drawable.ic_action_new ) ).getBitmap();

        Notification notification = new NotificationCompat.Builder( context )
                .setSmallIcon( R.drawable.ic_notif_logo )
                .setLargeIcon( largeIcon )
                .setContentTitle( smallIconText )
                .setContentText( reminder.comment )
                .setDefaults( -1 )
                .setAutoCancel( true )
                .setContentIntent( PendingIntent.getActivity( context, ( int ) reminder.id, newRecordIntent, PendingIntent.FLAG_CANCEL_CURRENT ) )
                .setWhen( System.currentTimeMillis() )
                .build();

        ( ( NotificationManager ) context.getSystemService( Context.NOTIFICATION_SERVICE ) ).notify( ( int ) reminder.id, notification );

    }
}
