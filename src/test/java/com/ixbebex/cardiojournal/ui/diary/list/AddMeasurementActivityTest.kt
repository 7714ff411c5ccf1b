/*
 * Tests the blood pressure entry screen. Digits tapped on AddMeasurementActivity's keypad fill
 * nine display cells for systolic, diastolic and pulse, digits that cannot follow are disabled,
 * and saving writes to the measurement repository. An existing measurement passed as JSON prefills
 * the screen for editing, extra options come back from MeasurementPreferencesActivity as an
 * activity result, and a speech result either fills the keypad or raises a toast. setUp signs in
 * and subscribes so that stored holds the repository's latest list, which tests read after save()
 * has idled the looper.
 */
package com.ixbebex.cardiojournal.ui.diary.list

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceFragment
import android.speech.RecognizerIntent
import android.view.View
import android.widget.TextView
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Measurement
import com.ixbebex.cardiojournal.idle
import com.ixbebex.cardiojournal.signedInAnonymously
import di.AppContainer
import json.JsonMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddMeasurementActivityTest {
    private val container by lazy { AppContainer.get(RuntimeEnvironment.getApplication()) }
    private var stored: List<Measurement> = emptyList()

    @Before
    fun setUp() {
        signedInAnonymously()
        container.measurementRepository.observeMeasurements().subscribe { stored = it }
    }

    private fun start(intent: Intent? = null) = Robolectric.buildActivity(AddMeasurementActivity::class.java, intent).setup().get()
    private val digitIds = listOf(R.id.digitButton0, R.id.digitButton1, R.id.digitButton2, R.id.digitButton3, R.id.digitButton4,
        R.id.digitButton5, R.id.digitButton6, R.id.digitButton7, R.id.digitButton8, R.id.digitButton9)
    /**
     * Taps the button for each character by its offset from '0', so '7' taps digitButton7; only
     * digit characters map to a button.
     */
    private fun Activity.type(digits: String) = digits.forEach { findViewById<View>(digitIds[it - '0']).performClick() }
    /**
     * Reads the nine cells in order, three each for systolic, diastolic and pulse, with '_' for an
     * empty cell. For example, 120 over 80 with pulse 75 reads '120_80_75'.
     */
    private fun Activity.display() = listOf(R.id.systolicDigit1, R.id.systolicDigit2, R.id.systolicDigit3, R.id.diastolicDigit1,
        R.id.diastolicDigit2, R.id.diastolicDigit3, R.id.pulseDigit1, R.id.pulseDigit2, R.id.pulseDigit3)
        .joinToString("") { findViewById<TextView>(it).text.ifEmpty { "_" } }
    private fun Activity.save() {
        findViewById<View>(R.id.saveButton).performClick()
        idle()
    }

    @Test
    fun keypadEntryIsSavedWithTheLastArm() {
        // Both the stored measurement and the last-measurement preference carry arm 1, which the
        // new entry is expected to reuse.
        container.measurementRepository.saveMeasurement(Measurement(110, 70, 60, arm = 1))
        app.analytics.AppPreferences.LastMeasurementStore.setLastMeasurement(RuntimeEnvironment.getApplication(), Measurement(arm = 1))
        val activity = start()
        assertFalse(activity.findViewById<View>(R.id.digitButton0).isEnabled)
        activity.type("1208")
        // After '1208', 120 fills the systolic cells and 8 starts the diastolic; the remaining
        // cells show '•'.
        assertEquals("120_8••••", activity.display())
        activity.save()
        assertEquals(activity.getString(R.string.toast_not_enough_data), ShadowToast.getTextOfLatestToast())
        activity.type("072")
        // '072' completes diastolic 80 and types pulse 72; backspace drops the 2, and '5' makes
        // the pulse 75.
        activity.findViewById<View>(R.id.backspaceButton).performClick()
        activity.type("5")
        assertEquals("120_80_75", activity.display())
        activity.save()
        assertTrue(activity.isFinishing)
        assertEquals(listOf(110 to 1, 120 to 1), stored.map { it.systolic to it.arm }.sortedBy { it.first })
    }

    @Test
    fun digitsThatCannotFollowAreDisabled() {
        val activity = start()
        activity.type("120")
        // After systolic 120, only 1 of the digits 0, 1 and 2 may start the diastolic; after that
        // 1, only 0 and 1 may follow.
        assertEquals(listOf(false, true, false), listOf(0, 1, 2).map { activity.findViewById<View>(digitIds[it]).isEnabled })
        activity.type("1")
        assertEquals((0..9).map { it == 0 || it == 1 }, (0..9).map { activity.findViewById<View>(digitIds[it]).isEnabled })
    }

    @Test
    fun editingUpdatesTheStoredMeasurementWithItsPreferences() {
        container.measurementRepository.saveMeasurement(Measurement(130, 85, 70))
        idle()
        val original = stored.single()
        // The stored measurement goes in as JSON under 'measurement_extra_key', and the display
        // shows its values.
        val activity = start(Intent().putExtra("measurement_extra_key", JsonMapper.toJson(original)))
        assertEquals("130_85_70", activity.display())
        // The menu item starts MeasurementPreferencesActivity for a result; that intent is then
        // used to build a real instance of it.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_additional))
        val request = shadowOf(activity).nextStartedActivityForResult
        val preferences = Robolectric.buildActivity(MeasurementPreferencesActivity::class.java, request.intent).setup().get()
        val fragment = preferences.fragmentManager.findFragmentById(R.id.preferencesFragment) as PreferenceFragment
        // Calls a preference's change listener directly, as a user change would, with arm set to
        // '1' and arrhythmia set to true.
        val change = { key: Int, value: Any -> fragment.findPreference(preferences.getString(key)).let { it.onPreferenceChangeListener.onPreferenceChange(it, value) } }
        change(R.string.arm_key, "1")
        change(R.string.arrhythmia_key, true)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(preferences).resultIntent)
        activity.save()
        // Only firebaseKey is blanked here. The next line checks that the key itself is unchanged,
        // so the edit updates the same record instead of adding a new one.
        assertEquals(listOf(Measurement(130, 85, 70, original.measurement_time, true, "", 2, 1)), stored.map { it.copy(firebaseKey = "") })
        assertEquals(original.firebaseKey, stored.single().firebaseKey)
    }

    @Test
    fun voiceResultFillsTheKeypadOrExplainsWhyNot() {
        val activity = start()
        val voice = { text: String -> shadowOf(activity).receiveResult(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(text))) }
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_mic))
        voice("120 over 80, pulse 72")
        assertEquals("120_80_72", activity.display())
        voice("135 85 70")
        assertEquals("135_85_70", activity.display())
        // Numbers in an invalid order are rejected with a toast naming all three. Text without
        // three numbers gets the not-recognized toast instead.
        voice("80 120 72")
        assertEquals(activity.getString(R.string.error_speech_to_text_invalid_pressure, 80, 120, 72), ShadowToast.getTextOfLatestToast())
        voice("one hundred")
        assertEquals(activity.getString(R.string.error_speech_to_text_not_recognize), ShadowToast.getTextOfLatestToast())
    }
}
