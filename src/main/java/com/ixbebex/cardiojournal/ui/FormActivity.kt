/*
 * Shows and edits the stored patient form and fills in summaries from the saved measurements.
 * onCreate binds every field before any form exists, then sets a default PatientForm() and
 * subscribes to the repository. Each emitted form replaces patientForm and onFormLoaded binds
 * again, so the fields then show the stored values. Every listener writes straight into whatever
 * patientForm holds when it fires, and onDestroy saves that object once formLoaded is set. Height
 * and weight edits refresh the BMI text, and the birthday is chosen with a date picker. Two
 * one-shot measurement queries fill the averages and the count separately from the form.
 */
package com.ixbebex.cardiojournal.ui

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import base.BaseActivity
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Measurement
import com.ixbebex.cardiojournal.core.domain.entities.PatientForm
import di.AppContainer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ui.ViewIds
import text.TextChangeWatcher
import java.util.Calendar
import java.util.Date

class FormActivity : BaseActivity() {

    /**
     * Null during the first bindAllFields call in onCreate, so every ?.let fill is skipped and the
     * fields start empty.
     */
    private var patientForm: PatientForm? = null
    /**
     * Set only in onFormLoaded, and it gates the save in onDestroy.
     */
    private var formLoaded = false

    /**
     * Up is handled as a Back press.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form)
        setupToolbar()
        // This first binding runs while patientForm is still null, so nothing is filled in until
        // the repository's form arrives and the fields are bound again.
        bindAllFields()
        patientForm = PatientForm()
        // Each emission of the stored form replaces patientForm and rebinds, and the subscription
        // is added to disposables().
        disposables().add(
            AppContainer.get(this).patientFormRepository.observePatientForm()
                .subscribe { form -> onFormLoaded(this@FormActivity, form) }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Edits are persisted only here, and only once the stored form has arrived, so the blank
        // form from onCreate never overwrites it.
        patientForm?.takeIf { formLoaded }?.let { AppContainer.get(this).patientFormRepository.savePatientForm(it) }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black)
    }

    private fun bindAllFields() {
        bindHeight()
        bindWeight()
        bindBirthday()
        bindLatestMeasurements()
        bindGender()
        bindMeasurementCount()
        bindSmoke()
        bindAlcohol()
        bindHaveMonitor()
        bindDistance()
        bindSugar()
        bindCholesterol()
        bindDiseases()
        updateBmi()
    }

    private fun bindHeight() {
        patientForm?.height?.let {
            findViewById<EditText>(ViewIds.height).setText(it.toInt().toString())
        }
        findViewById<EditText>(ViewIds.height)
            .addTextChangedListener(TextChangeWatcher {
                // Empty or non-numeric text stores null, and the BMI goes back to its placeholder.
                try {
                    patientForm?.height = it.toIntOrNull()
                    // Each edit recomputes the BMI from the current height and weight.
                    updateBmi()
                } catch (ex: NumberFormatException) {
                    ex.printStackTrace()
                }
            })
    }

    private fun bindWeight() {
        patientForm?.weight?.let {
            findViewById<EditText>(ViewIds.weight).setText(it.toInt().toString())
        }
        findViewById<EditText>(ViewIds.weight)
            .addTextChangedListener(TextChangeWatcher {
                try {
                    patientForm?.weight = it.toIntOrNull()
                    updateBmi()
                } catch (ex: NumberFormatException) {
                    ex.printStackTrace()
                }
            })
    }

    private fun bindBirthday() {
        val calendar = Calendar.getInstance()
        // The birthday is kept as epoch milliseconds, and without one the picker starts on today's
        // date.
        patientForm?.birthday?.let { calendar.timeInMillis = it.toLong() }
        // The start date is fixed when the dialog is built, so it follows the form only as of this
        // bind call, and the rebind in onFormLoaded builds a new dialog.
        val datePickerDialog = DatePickerDialog(
            this,
            { view, year, month, dayOfMonth -> onDateSet(this@FormActivity, view, year, month, dayOfMonth) },
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )
        // The upper bound is today, so a stored birthday can still be moved later.
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        findViewById<TextView>(ViewIds.birthday).setOnClickListener { v ->
            showDatePicker(
                datePickerDialog,
                v
            )
        }
        updateBirthdayText()
    }

    @SuppressLint("SetTextI18n")
    private fun bindLatestMeasurements() {
        // Placeholder until the averages arrive. It stays when there are no measurements.
        findViewById<TextView>(ViewIds.averages).text = "---"
        disposables().add(
            AppContainer.get(this)
                .measurementRepository
                .observeMeasurements()
                .firstElement()
                // Without measurements there is nothing to average, and the placeholder stays.
                .filter { measurements -> measurements.isNotEmpty() }
                .map { measurements -> averageMeasurements(measurements) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result -> showAverages(this@FormActivity, result) }
        )
    }

    private fun bindGender() {
        // The entries come from the gender_entries resource, and the stored gender is the spinner
        // position, so its meaning follows the order of that array.
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.gender_entries,
            android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<AppCompatSpinner>(ViewIds.gender).adapter = adapter
        findViewById<AppCompatSpinner>(ViewIds.gender)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                patientForm?.gender = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // The stored position is selected after the listener is attached, so the listener may
        // receive it and write the same value back.
        patientForm?.gender?.let {
            findViewById<AppCompatSpinner>(ViewIds.gender).setSelection(it.toInt())
        }
    }

    private fun bindHaveMonitor() {
        // Stored flags are shown first, and later toggles reach the form through the companion
        // handlers.
        patientForm?.have_monitor?.let {
            findViewById<AppCompatCheckBox>(ViewIds.haveMonitor).isChecked = it
        }
        findViewById<AppCompatCheckBox>(ViewIds.haveMonitor)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                onHaveMonitorChanged(this@FormActivity, buttonView, isChecked)
            }
    }

    private fun bindSmoke() {
        patientForm?.smoke?.let {
            findViewById<AppCompatCheckBox>(ViewIds.smoke).isChecked = it
        }
        findViewById<AppCompatCheckBox>(ViewIds.smoke)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                onSmokeChanged(this@FormActivity, buttonView, isChecked)
            }
    }

    private fun bindAlcohol() {
        patientForm?.alcohol?.let {
            findViewById<AppCompatCheckBox>(ViewIds.alcohol).isChecked = it
        }
        findViewById<AppCompatCheckBox>(ViewIds.alcohol)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                onAlcoholChanged(this@FormActivity, buttonView, isChecked)
            }
    }

    private fun bindDistance() {
        patientForm?.distance?.let {
            findViewById<EditText>(ViewIds.distance).setText(it.toInt().toString())
        }
        findViewById<EditText>(ViewIds.distance)
            .addTextChangedListener(TextChangeWatcher {
                // As for height and weight, empty or invalid text stores null.
                patientForm?.distance = it.toIntOrNull()
            })
    }

    private fun bindSugar() {
        patientForm?.sugar?.let {
            // The value is shown with Kotlin's Float toString, so a stored 5 appears as 5.0.
            findViewById<EditText>(ViewIds.sugar).setText(it.toFloat().toString())
        }
        findViewById<EditText>(ViewIds.sugar)
            .addTextChangedListener(TextChangeWatcher {
                // Text that is empty or not a number stores null.
                patientForm?.sugar = it.toFloatOrNull()
            })
    }

    private fun bindCholesterol() {
        patientForm?.cholesterol?.let {
            findViewById<EditText>(ViewIds.cholesterol).setText(it.toFloat().toString())
        }
        findViewById<EditText>(ViewIds.cholesterol)
            .addTextChangedListener(TextChangeWatcher {
                patientForm?.cholesterol = it.toFloatOrNull()
            })
    }

    private fun bindDiseases() {
        patientForm?.diseases?.let {
            findViewById<EditText>(ViewIds.diseases).setText(it)
        }
        findViewById<EditText>(ViewIds.diseases)
            .addTextChangedListener(TextChangeWatcher {
                // The text is stored exactly as typed, with no parsing.
                patientForm?.diseases = it
            })
    }

    private fun bindMeasurementCount() {
        // Unlike the averages, an empty list is not filtered out, so a user with no measurements
        // sees 0.
        findViewById<TextView>(ViewIds.measurementCount).text = "---"
        disposables().add(
            AppContainer.get(this)
                .measurementRepository
                .observeMeasurements()
                .firstElement()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { measurements -> showMeasurementCount(this@FormActivity, measurements) }
        )
    }

    private fun updateBirthdayText() {
        // Reset to the placeholder first, so a missing birthday shows "---" and not an earlier
        // date.
        findViewById<TextView>(ViewIds.birthday).text = "---"
        patientForm?.birthday?.let {
            // The date uses the device's short date format for this context.
            findViewById<TextView>(ViewIds.birthday).text =
                DateFormat.getDateFormat(this).format(Date(it.toLong()))
        }
    }

    private fun setBirthday(year: Int, month: Int, day: Int) {
        // Only the date fields are replaced, so the stored milliseconds keep the current time of
        // day. Calendar and DatePicker both count months from zero, so month is passed through
        // unchanged.
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = day
        patientForm?.birthday = calendar.timeInMillis
        updateBirthdayText()
    }

    private fun updateBmi() {
        val height = patientForm?.height
        val weight = patientForm?.weight
        val bmi = computeBmi(height, weight)
        findViewById<TextView>(ViewIds.bmi).text =
            bmi?.let { String.format("%.2f", it) } ?: "---"
    }

    // Body mass index from the weight and the height given in centimetres
    private fun computeBmi(height: Int?, weight: Int?): Float? {
        // A zero height is rejected before the division. For example, 180 cm and 81 kg give 81 /
        // (1.8 × 180 / 100) = 81 / 3.24 = 25.0, which is shown as 25.00.
        if (height == null || weight == null || height == 0) return null
        return weight.toFloat() / (height.toFloat() / 100f * height / 100f)
    }

    companion object {

        private fun onDateSet(activity: FormActivity, view: DatePicker, year: Int, month: Int, day: Int) {
            // The DatePicker view is not used, and only the chosen date is stored.
            activity.setBirthday(year, month, day)
        }

        private fun showDatePicker(datePickerDialog: DatePickerDialog, v: View) {
            // The clicked view is ignored, and the same dialog instance is shown again on each
            // click.
            datePickerDialog.show()
        }

        private fun averageMeasurements(measurements: List<Measurement>): Triple<Int, Int, Int> {
            // Averages are truncated, so 120 and 121 give 120.
            val systolic = measurements.map { it.systolic }.average().toInt()
            val diastolic = measurements.map { it.diastolic }.average().toInt()
            val pulse = measurements.map { it.pulse }.average().toInt()
            return Triple(systolic, diastolic, pulse)
        }

        private fun showAverages(activity: FormActivity, result: Triple<Int, Int, Int>) {
            // The averages are shown as systolic / diastolic followed by the pulse, for example
            // 120 / 80 72.
            val (systolic, diastolic, pulse) = result
            activity.findViewById<TextView>(ViewIds.averages)
                .text = "$systolic / $diastolic $pulse"
        }

        private fun onFormLoaded(activity: FormActivity, form: PatientForm) {
            // The emitted form replaces the object the listeners write into, so edits made before
            // it arrived are dropped.
            activity.patientForm = form
            activity.formLoaded = true
            // Binding again fills every field from the loaded form and rebuilds the birthday
            // dialog.
            activity.bindAllFields()
        }

        private fun onHaveMonitorChanged(activity: FormActivity, buttonView: CompoundButton, isChecked: Boolean) {
            activity.patientForm?.have_monitor = isChecked
        }

        private fun onSmokeChanged(activity: FormActivity, buttonView: CompoundButton, isChecked: Boolean) {
            activity.patientForm?.smoke = isChecked
        }

        private fun onAlcoholChanged(activity: FormActivity, buttonView: CompoundButton, isChecked: Boolean) {
            activity.patientForm?.alcohol = isChecked
        }

        /**
         * The size of the first measurements snapshot is written out as plain text.
         */
        private fun showMeasurementCount(activity: FormActivity, measurements: List<Measurement>) {
            activity.findViewById<TextView>(ViewIds.measurementCount)
                .text = measurements.size.toString()
        }
    }
}
