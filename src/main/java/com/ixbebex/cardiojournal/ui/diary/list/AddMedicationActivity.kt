/*
 * Lets the user record one medication intake: a name typed with suggestions, a date and time
 * picked into one shared Calendar, and a comment. onCreate inflates the layout before the setup
 * methods run, because each of them looks up its views by id. While its subscription lives, the
 * pill-name stream refills the suggestion list, and onDestroy disposes that subscription. Saving
 * builds a Medication from the inputs and the calendar, hands it to the medication repository and
 * closes the screen. Leaving by back or up asks for confirmation first.
 */
package com.ixbebex.cardiojournal.ui.diary.list

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import base.BaseActivity
import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.disposables.Disposable
import ui.ViewIds
import di.AppContainer
import suggestions.NameSuggestionWatcher
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Medication
import java.util.Calendar
import java.util.Date

class AddMedicationActivity : BaseActivity() {

    /**
     * Starts at the moment the activity is created. Both pickers write into it and the save button
     * reads its millis, so it is the single source of the entry's timestamp.
     */
    private val calendar = Calendar.getInstance()
    private var disposable: Disposable? = null

    /**
     * This same list instance is given to NameSuggestionWatcher, so updates must change its
     * contents in place rather than replace it.
     */
    private val names = ArrayList<String>()

    private fun setupNameSuggestions() {
        // Kept so onDestroy can dispose it. Each emission replaces the whole suggestion list.
        disposable = AppContainer.get(this).pillRepository.observePillNames().subscribe {
            updateNameSuggestions(it)
        }
        val nameInput = findViewById<AppCompatEditText>(ViewIds.nameInput)
        nameInput?.addTextChangedListener(NameSuggestionWatcher(findViewById<AppCompatEditText>(ViewIds.nameInput), names))
    }

    private fun updateNameSuggestions(list: List<String>) {
        names.clear()
        names.addAll(list)
    }

    private fun setupDateTimePickers() {
        // Called first so both buttons show the initial calendar value before any picker is used.
        updateDateTimeButtons()
        // Only the hour and minute change here; the calendar's date and its seconds stay as they
        // were.
        val timeListener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            updateDateTimeButtons()
        }
        val dateListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateDateTimeButtons()
        }
        findViewById<AppCompatButton>(ViewIds.timeButton).setOnClickListener {
            TimePickerDialog(this, timeListener,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(this)).show()
        }
        findViewById<AppCompatButton>(ViewIds.dateButton).setOnClickListener {
            DatePickerDialog(this, dateListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).apply {
                // Blocks picking a future day. The time picker has no matching limit, so a later
                // time today can still be chosen.
                datePicker.maxDate = Calendar.getInstance().timeInMillis
            }.show()
        }
    }

    private fun setupSaveButton() {
        findViewById<FloatingActionButton>(ViewIds.saveButton).setOnClickListener {
            // Fields are read from the views at click time, so every edit made before tapping save
            // is included.
            val medication = Medication().apply {
                name = findViewById<AppCompatEditText>(ViewIds.nameInput).text.toString()
                time = calendar.timeInMillis
                comment = findViewById<EditText>(ViewIds.commentInput).text.toString()
            }
            AppContainer.get(this).medicationRepository.saveMedication(medication)
            finish()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black)
    }

    private fun updateDateTimeButtons() {
        // DateFormat follows the device's locale and its 12/24-hour setting.
        findViewById<AppCompatButton>(ViewIds.timeButton).text = DateFormat.getTimeFormat(this).format(Date(calendar.timeInMillis))
        findViewById<AppCompatButton>(ViewIds.dateButton).text = DateFormat.getDateFormat(this).format(Date(calendar.timeInMillis))
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation goes through the same confirmation as the back button.
        onBackPressed()
        return false
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so the screen only closes through the dialog's
        // positive button.
        MaterialDialog.Builder(this)
                .positiveText(R.string.exit_button)
                .negativeText(R.string.cancel_button)
                .onPositive { dialog, _ ->
                    dialog.dismiss()
                    finish()
                    // Applied after finish so the closing screen animates downward while the one
                    // beneath stays still.
                    overridePendingTransition(R.anim.stay, R.anim.to_bottom)
                }
                .onNegative { dialog, _ ->
                    dialog.dismiss()
                }
                .title(R.string.warning_title)
                .content(R.string.lose_new_data_message)
                .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_medication)
        setupToolbar()
        setupDateTimePickers()
        setupSaveButton()
        setupNameSuggestions()
    }

    override fun onDestroy() {
        // Stops the pill-name stream so that it no longer writes into names after the activity is
        // gone.
        disposable?.dispose()
        super.onDestroy()
    }
}
