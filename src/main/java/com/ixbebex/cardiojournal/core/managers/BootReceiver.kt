/*
 * Reschedules reminders through ReminderNotifier.resetReminders after the device finishes booting,
 * and ignores any other action this receiver is handed.
 */
package com.ixbebex.cardiojournal.core.managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.analytics.ReminderNotifier

class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("REMINDERS", "OnReceive ${intent.action}")
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            ReminderNotifier.resetReminders(context)
        }
    }
}
