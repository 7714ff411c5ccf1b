package com.ixbebex.cardiojournal.core.managers

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import common.AppContainer
import app.analytics.ReminderNotifier

/**
 * Receives reminder alarms and shows the matching reminder as a notification; other reminders in
 * the list are ignored.
 */
class AlarmReceiver : BroadcastReceiver() {

    @SuppressLint("CheckResult")
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("REMINDERS", "OnReceive ${intent.action}")
        // Key of the alarm that fired. If the extra is absent, only a reminder whose uuid is also
        // null could pass the filter below.
        val uuid = intent.getStringExtra("reminder_key")
        // Shows the reminder the alarm was set for, provided it is still enabled
        AppContainer.get(context).reminderRepository()
            .observe()
            .D(t7.a_2.a())
            .w(e7.a_2.a())
            .p { reminders ->
                val stream = c7.e_2.t(reminders)
                stream
            }
            .m { reminder ->
                reminder.uuid == uuid && reminder.enabled
            }
            .y { reminder ->
                ReminderNotifier.showReminder(context, reminder)
            }
    }
}
