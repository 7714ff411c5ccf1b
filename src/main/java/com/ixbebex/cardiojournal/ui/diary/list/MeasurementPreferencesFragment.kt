/*
 * Edits a single Measurement that arrives as JSON in the hosting activity's intent under
 * "measurement", and sends every edit back the same way. On creation the JSON is parsed, its arm,
 * health, arrhythmia and comment values are written into the preference store, and the screen is
 * rebuilt so the widgets show them. Each preference listener then swaps in a copied Measurement
 * with one field changed, puts its JSON into the activity's intent and sets RESULT_OK, so the
 * caller gets the latest state without a separate save step. Time and date both edit the one
 * measurement_time value.
 */
package com.ixbebex.cardiojournal.ui.diary.list

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.text.format.DateFormat
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Measurement
import json.JsonMapper
import json.JsonMapper.toJson
import java.util.Calendar
import java.util.Date

class MeasurementPreferencesFragment : PreferenceFragment() {

    /**
     * Replaced, never mutated: each change assigns a copy, so publishResult always serializes the
     * full latest state.
     */
    private var measurement = Measurement()

    /**
     * Lazy because activity is only available once the fragment is attached; the first read
     * happens during onCreate.
     */
    private val commentKey: String by lazy { activity.getString(R.string.comment_key) }
    private val timeKey: String by lazy { activity.getString(R.string.time_key) }
    private val dateKey: String by lazy { activity.getString(R.string.date_key) }
    private val arrhythmiaKey: String by lazy { activity.getString(R.string.arrhythmia_key) }
    private val armKey: String by lazy { activity.getString(R.string.arm_key) }
    private val healthKey: String by lazy { activity.getString(R.string.health_key) }

    private fun reloadPreferences() {
        // Values go into the preference store first so that the re-inflated widgets pick them up
        // as their stored state. Time and date are not stored there and appear only through
        // summaries.
        preferenceScreen.editor.putBoolean(arrhythmiaKey, measurement.arrhythmia).commit()
        preferenceScreen.editor.putString(armKey, measurement.arm.toString()).commit()
        preferenceScreen.editor.putString(healthKey, measurement.health.toString()).commit()
        preferenceScreen.editor.putString(commentKey, measurement.comment).commit()
        // Dropping the screen before inflating again makes the widgets read the values just
        // written instead of keeping those from the first inflation.
        preferenceScreen = null
        addPreferencesFromResource(R.xml.measurement_preferences)
        // Listeners must be attached after the final inflation, since the Preference objects from
        // the earlier one are discarded.
        setupArmPreference()
        setupTimePreference()
        setupDatePreference()
        setupHealthPreference()
        setupCommentPreference()
        setupArrhythmiaPreference()
    }

    private fun setupTimePreference() {
        val preference = preferenceScreen.findPreference(timeKey)
        preference.summary = DateFormat.getTimeFormat(activity).format(Date(measurement.measurement_time))
        val listener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            val calendar = Calendar.getInstance()
            // Starts from the stored timestamp so only the hour and minute change. For example, 10
            // March 08:15 with 21:40 picked gives 10 March 21:40.
            calendar.timeInMillis = measurement.measurement_time
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            measurement = measurement.copy(measurement_time = calendar.timeInMillis)
            publishResult()
            preference.summary = DateFormat.getTimeFormat(activity).format(Date(measurement.measurement_time))
        }
        preference.setOnPreferenceClickListener {
            // The dialog opens at the measurement's own time, not at the current clock.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = measurement.measurement_time
            TimePickerDialog(activity, listener,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(activity)).show()
            true
        }
    }

    private fun publishResult() {
        // Writes into the activity's own intent and returns that intent as the result data, so
        // each call overwrites the previous extra.
        val intent = activity.intent
        intent.putExtra("measurement", toJson(measurement))
        activity.setResult(Activity.RESULT_OK, intent)
    }

    private fun parseMeasurement(intent: Intent): Measurement {
        // A missing extra, or one that is not a String, falls back to an empty string before
        // parsing.
        val json = intent.extras?.get("measurement") as? String ?: ""
        return JsonMapper.mapper.fromJson(json, Measurement::class.java)
    }

    private fun setupArmPreference() {
        val preference = preferenceScreen.findPreference(armKey)
        // The stored arm value serves as an index into arm_entries, so it must lie within that
        // array's bounds.
        preference.summary = resources.getStringArray(R.array.arm_entries)[measurement.arm]
        preference.setOnPreferenceChangeListener { _, newValue ->
            val summary = (newValue as String).toInt()
            measurement = measurement.copy(arm = summary)
            publishResult()
            preference.summary = resources.getStringArray(R.array.arm_entries)[summary]
            true
        }
    }

    private fun setupArrhythmiaPreference() {
        val preference = preferenceScreen.findPreference(arrhythmiaKey)
        // The checkbox shows its own checked state, so no summary is kept for it.
        preference.setOnPreferenceChangeListener { _, newValue ->
            val choice = (newValue as Boolean)
            measurement = measurement.copy(arrhythmia = choice)
            publishResult()
            true
        }
    }

    private fun setupCommentPreference() {
        val preference = preferenceScreen.findPreference(commentKey)
        preference.summary = measurement.comment
        preference.setOnPreferenceChangeListener { _, newValue ->
            measurement = measurement.copy(comment = newValue as String)
            publishResult()
            preference.summary = measurement.comment
            true
        }
    }

    private fun setupDatePreference() {
        val preference = preferenceScreen.findPreference(dateKey)
        preference.summary = DateFormat.getDateFormat(activity).format(Date(measurement.measurement_time))
        val listener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            val calendar = Calendar.getInstance()
            // Year, month and day replace the stored date while the hour and minute stay. The
            // picker supplies a zero-based month, which is what Calendar.MONTH expects.
            calendar.timeInMillis = measurement.measurement_time
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            measurement = measurement.copy(measurement_time = calendar.timeInMillis)
            publishResult()
            preference.summary = DateFormat.getDateFormat(activity).format(Date(measurement.measurement_time))
        }
        preference.setOnPreferenceClickListener {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = measurement.measurement_time
            DatePickerDialog(activity, listener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).apply {
                // Days after today cannot be selected.
                datePicker.maxDate = Calendar.getInstance().timeInMillis
            }.show()
            true
        }
    }

    private fun setupHealthPreference() {
        val preference = preferenceScreen.findPreference(healthKey)
        // Uses the same index scheme as arm: the stored health value selects an entry from
        // health_entries.
        preference.summary = resources.getStringArray(R.array.health_entries)[measurement.health]
        preference.setOnPreferenceChangeListener { _, newValue ->
            val summary = (newValue as String).toInt()
            measurement = measurement.copy(health = summary)
            publishResult()
            preference.summary = resources.getStringArray(R.array.health_entries)[summary]
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An initial inflation is needed because reloadPreferences writes through
        // preferenceScreen's editor before it rebuilds the screen.
        addPreferencesFromResource(R.xml.measurement_preferences)
        val intent = activity.intent
        measurement = parseMeasurement(intent)
        reloadPreferences()
        // Sets the result right away, so an unedited measurement is still returned with RESULT_OK.
        publishResult()
    }
}
