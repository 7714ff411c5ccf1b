package com.ixbebex.cardiojournal.core.managers

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import di.AppContainer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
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
        AppContainer.get(context).reminderRepository
            .observeReminders()
            // The current list only: the stream never completes, and each later change would post again.
            .take(1)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { reminders ->
                val stream = Observable.fromIterable(reminders)
                stream
            }
            .filter { reminder ->
                reminder.uuid == uuid && reminder.enabled
            }
            .subscribe { reminder ->
                ReminderNotifier.showReminder(context, reminder)
            }
    }
}
