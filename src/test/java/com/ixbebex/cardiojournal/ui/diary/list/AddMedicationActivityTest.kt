/*
 * Tests the medication entry screen. A name, a comment and a time chosen in a TimePickerDialog are
 * saved to the medication repository. Earlier names are offered as an inline completion whose
 * unused rest is selected, and pressing back asks before finishing. setUp signs in and mirrors the
 * repository's emissions into stored; start() builds the activity and idles the main looper before
 * returning it.
 */
package com.ixbebex.cardiojournal.ui.diary.list

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.afollestad.materialdialogs.DialogAction
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Medication
import com.ixbebex.cardiojournal.idle
import com.ixbebex.cardiojournal.latestDialog
import com.ixbebex.cardiojournal.signedInAnonymously
import di.AppContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AddMedicationActivityTest {
    private val container by lazy { AppContainer.get(RuntimeEnvironment.getApplication()) }
    private var stored: List<Medication> = emptyList()

    @Before
    fun setUp() {
        signedInAnonymously()
        container.medicationRepository.observeMedications().subscribe { stored = it }
    }

    /**
     * Idles after building, so whatever the start left queued on the main looper has run.
     */
    private fun start() = Robolectric.buildActivity(AddMedicationActivity::class.java).setup().get().also { idle() }

    @Test
    fun savedMedicationKeepsThePickedTimeAndItsNameIsSuggestedNextTime() {
        val activity = start()
        activity.findViewById<EditText>(R.id.nameInput).setText("Aspirin")
        activity.findViewById<EditText>(R.id.commentInput).setText("after lunch")
        // Sets 14:30 in the time dialog and confirms it; the saved time is later checked by hour
        // and minute only.
        activity.findViewById<View>(R.id.timeButton).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(14, 30) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.findViewById<View>(R.id.saveButton).performClick()
        idle()
        assertTrue(activity.isFinishing)
        val saved = stored.single()
        val time = Calendar.getInstance().apply { timeInMillis = saved.time }
        assertEquals(listOf("Aspirin", "after lunch", 14, 30), listOf(saved.name, saved.comment, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)))

        val next = start()
        val name = next.findViewById<EditText>(R.id.nameInput)
        name.setText("as")
        name.setSelection(2)
        // Inserting 'p' at the caret, as typing does, completes the text to aspirin and selects
        // the added 'irin' from 3 to 7, so the next key replaces it.
        name.text.replace(2, 2, "p")
        assertEquals("aspirin", name.text.toString().lowercase())
        assertEquals(3, name.selectionStart)
        assertEquals(7, name.selectionEnd)
    }

    @Test
    fun typingOverTheSuggestedRestKeepsSuggesting() {
        // Two saved names share the prefix 'Met'; the test expects 'M' to complete to Metoprolol.
        listOf("Metoprolol", "Metformin").forEach { container.medicationRepository.saveMedication(Medication().apply { name = it }) }
        idle()
        val name = start().findViewById<EditText>(R.id.nameInput)
        // Text committed through the input connection follows the keyboard's path, unlike setText.
        val keyboard = name.onCreateInputConnection(EditorInfo())
        keyboard.commitText("M", 1)
        assertEquals(listOf("Metoprolol", 1, 10), listOf(name.text.toString(), name.selectionStart, name.selectionEnd))
        // 'e' matches the selected suggestion's next letter, so it replaces the selection and the
        // same suggestion stays, now selected from 2 to 10.
        keyboard.commitText("e", 1)
        assertEquals(listOf("Metoprolol", 2, 10), listOf(name.text.toString(), name.selectionStart, name.selectionEnd))
    }

    @Test
    fun backAsksBeforeDiscarding() {
        val activity = start()
        // Back opens a confirmation dialog: negative keeps the activity open, positive finishes
        // it.
        activity.onBackPressed()
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick()
        assertEquals(false, activity.isFinishing)
        activity.onBackPressed()
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick()
        assertTrue(activity.isFinishing)
    }
}
