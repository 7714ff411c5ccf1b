/*
 * Exercises FormActivity, the patient form screen. Its fields go to the patient form repository
 * when an instance is torn down and come back when a new one starts. The screen also shows a BMI
 * computed from height and weight, plus blood pressure averages and a count from stored
 * measurements. Each test signs in, seeds repositories through AppContainer, builds activities
 * with Robolectric and idles the main looper so posted loads and saves land before the checks.
 */
package com.ixbebex.cardiojournal.ui

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.analytics.AuthRepository
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Measurement
import com.ixbebex.cardiojournal.core.domain.entities.PatientForm
import com.ixbebex.cardiojournal.idle
import com.ixbebex.cardiojournal.signedInAnonymously
import com.ixbebex.cardiojournal.signedOut
import di.AppContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class FormActivityTest {
    @Test
    fun formIsSavedOnLeavingAndLoadedWithBmiAndAverages() {
        signedInAnonymously()
        val repository = AppContainer.get(RuntimeEnvironment.getApplication()).measurementRepository
        // Saves two measurements whose averages, 130 / 85 with pulse 75, are expected later in the
        // averages view.
        repository.saveMeasurement(Measurement(120, 80, 70))
        repository.saveMeasurement(Measurement(140, 90, 80))
        idle()
        val first = Robolectric.buildActivity(FormActivity::class.java).setup()
        idle()
        first.get().apply {
            findViewById<EditText>(R.id.height).setText("180")
            findViewById<EditText>(R.id.weight).setText("81")
            // The BMI is 81 / (1.80 × 1.80) = 25, formatted to two decimals in the default locale,
            // as the view formats it.
            assertEquals(String.format("%.2f", 25f), findViewById<TextView>(R.id.bmi).text.toString())
            findViewById<CheckBox>(R.id.smoke).isChecked = true
            findViewById<TextView>(R.id.birthday).performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(1960, 4, 9) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        // The fields are expected to be stored as this first instance is torn down.
        first.pause().stop().destroy()
        idle()

        val second = Robolectric.buildActivity(FormActivity::class.java).setup().get()
        idle()
        assertEquals("180", second.findViewById<EditText>(R.id.height).text.toString())
        assertTrue(second.findViewById<CheckBox>(R.id.smoke).isChecked)
        assertEquals(String.format("%.2f", 25f), second.findViewById<TextView>(R.id.bmi).text.toString())
        // The averages text is systolic / diastolic, then pulse: (120+140)/2 = 130, (80+90)/2 =
        // 85, (70+80)/2 = 75.
        assertEquals("130 / 85 75", second.findViewById<TextView>(R.id.averages).text.toString())
        assertEquals("2", second.findViewById<TextView>(R.id.measurementCount).text.toString())
        val birthday = Calendar.getInstance().apply { set(1960, 4, 9) }
        assertEquals(android.text.format.DateFormat.getDateFormat(second).format(birthday.time), second.findViewById<TextView>(R.id.birthday).text.toString())
    }

    @Test
    fun closingBeforeTheStoredFormArrivesKeepsIt() {
        signedOut()
        AuthRepository.INSTANCE.createAccount("form@example.com", "secret1", {}, {})
        idle()
        AppContainer.get(RuntimeEnvironment.getApplication()).patientFormRepository.savePatientForm(PatientForm().apply { height = 180 })
        // Signs out and in again but runs just one main-looper task, so work that the sign-in
        // posts later is still queued when the next activity starts.
        val signInAgain = {
            AuthRepository.INSTANCE.signOut()
            AuthRepository.INSTANCE.signIn("form@example.com", "secret1", {}, {})
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
        signInAgain()
        // This instance is destroyed before the looper idles, so it never gets the stored form.
        // The final check shows that its teardown does not write its empty height over 180.
        Robolectric.buildActivity(FormActivity::class.java).create().start().resume().pause().stop().destroy()
        signInAgain()
        idle()
        val form = Robolectric.buildActivity(FormActivity::class.java).setup().get()
        idle()
        assertEquals("180", form.findViewById<EditText>(R.id.height).text.toString())
    }

    @Test
    fun aStoredBirthdayCanBeMovedLater() {
        signedInAnonymously()
        val may1960 = Calendar.getInstance().apply { set(1960, 4, 9) }.timeInMillis
        AppContainer.get(RuntimeEnvironment.getApplication()).patientFormRepository.savePatientForm(PatientForm().apply { birthday = may1960 })
        idle()
        val form = Robolectric.buildActivity(FormActivity::class.java).setup().get()
        idle()
        form.findViewById<TextView>(R.id.birthday).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Exactly one ListView is expected inside the DatePicker: the calendar mode's year list.
        val years = lists(dialog.datePicker).single()
        // Mimics a tap on the position whose item is 1965; month 4 and day 9 are expected to stay
        // as they are.
        years.performItemClick(null, (0 until years.adapter.count).first { years.adapter.getItem(it) == 1965 }, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val may1965 = Calendar.getInstance().apply { set(1965, 4, 9) }
        assertEquals(android.text.format.DateFormat.getDateFormat(form).format(may1965.time), form.findViewById<TextView>(R.id.birthday).text.toString())
    }

    /** The calendar picker's year list. */
    private fun lists(view: View): List<ListView> = when (view) {
        is ListView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun withoutMeasurementsTheAveragesKeepTheirPlaceholder() {
        signedInAnonymously()
        val form = Robolectric.buildActivity(FormActivity::class.java).setup().get()
        idle()
        // With no measurements stored, the averages view keeps showing '---'.
        assertEquals("---", form.findViewById<TextView>(R.id.averages).text.toString())
    }
}
