package com.ixbebex.cardiojournal.ui.reminders

import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TimePicker
import androidx.appcompat.widget.Toolbar
import app.analytics.ReminderNotifier
import base.BaseActivity
import di.AppContainer
import ui.ViewIds
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Reminder

class AddReminderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_add_reminder)

        setupToolbar()

        // The picker follows the device's 12- or 24-hour setting. This changes only the display;
        // currentHour stays 0–23.
        findViewById<TimePicker>(ViewIds.timePicker).setIs24HourView(DateFormat.is24HourFormat(this))

        findViewById<Button>(ViewIds.saveButton).setOnClickListener {
            saveReminder(this, it)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        // Called after finish so the closing screen slides to the bottom.
        overridePendingTransition(R.anim.stay, R.anim.to_bottom)

        return true
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black)
    }

    private fun saveReminder(activity: AddReminderActivity, it: View) {
        val hour = activity.findViewById<TimePicker>(ViewIds.timePicker).currentHour
        val minute = activity.findViewById<TimePicker>(ViewIds.timePicker).currentMinute
        // No check is made on the text, so an empty field still saves a reminder.
        val reminder = Reminder(hour, minute,
            activity.findViewById<EditText>(ViewIds.reminderTextInput).text.toString())
        AppContainer.get(activity)
            .analytics.logReminderAdded()
        // The reminder is saved before the reset, so a reset that reads the stored reminders
        // includes this one.
        AppContainer.get(activity).reminderRepository.saveReminder(reminder)
        ReminderNotifier.resetReminders(activity)
        activity.finish()
    }
}
