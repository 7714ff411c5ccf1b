/*
 * Robolectric tests of the diary list on MainActivity, fed through the repositories of the app's
 * AppContainer. They check that measurements and medications are merged newest first with one date
 * header per day, and that the time-of-day filter and the empty view work. They also check that
 * deleting a measurement can be undone from the snackbar. The last test checks that data written
 * under a previous user's node after a sign-out reaches none of the new user's streams.
 */
package app.diary

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.analytics.AuthRepository
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.google.firebase.database.FirebaseDatabase
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Measurement
import com.ixbebex.cardiojournal.core.domain.entities.Medication
import com.ixbebex.cardiojournal.core.domain.entities.PatientForm
import com.ixbebex.cardiojournal.latestDialog
import com.ixbebex.cardiojournal.signedInAnonymously
import com.ixbebex.cardiojournal.signedOut
import com.ixbebex.cardiojournal.ui.main.MainActivity
import di.AppContainer
import info.hoang8f.android.segmented.SegmentedGroup
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MeasurementListFragmentTest {
    /**
     * Lazy, so the application and its container exist before the first use.
     */
    private val container by lazy { AppContainer.get(RuntimeEnvironment.getApplication()) }

    @Before
    fun setUp() {
        signedInAnonymously()
    }

    /**
     * A time daysAgo days back, at the given hour on the hour. Seconds and milliseconds keep their
     * current values, so at(1, 20) is yesterday at about 20:00.
     */
    private fun at(daysAgo: Int, hour: Int) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, -daysAgo); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0)
    }.timeInMillis

    /**
     * Runs main-looper work queued within one second, letting repository emissions reach the list.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }

    /**
     * Measures and lays out the RecyclerView in a 1000 by 10000 pixel box, because it creates no
     * child rows until it is laid out. Only the rows that fit in that box are returned.
     */
    private fun rows(activity: MainActivity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1000, 10000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Returns null when the row has no view with that id, which tells medication rows from
     * measurement rows.
     */
    private fun text(row: View, id: Int) = row.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun mergesNewestFirstWithDayHeadersAndFilters() {
        // The data is a measurement today at 9:00, one yesterday at 20:00 and a medication today
        // at 18:00.
        container.measurementRepository.saveMeasurement(Measurement(120, 80, 70, at(0, 9)))
        container.measurementRepository.saveMeasurement(Measurement(150, 95, 80, at(1, 20)))
        container.medicationRepository.saveMedication(Medication().apply { name = "Aspirin"; time = at(0, 18) })
        val activity = start()
        val rows = rows(activity)
        // Newest first: Aspirin at 18:00 today, 120 at 9:00 today, then 150 yesterday. Each row
        // shows either a name or a systolic value.
        assertEquals(listOf("Aspirin", "120", "150"), rows.map { text(it, R.id.name) ?: text(it, R.id.systolic) })
        // The header is shown only on the first row of each day, while every row still carries its
        // date text.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.dateHeader).visibility })
        assertEquals(listOf("Today", "Today", "Yesterday"), rows.map { text(it, R.id.date) })
        // Only the 9:00 measurement falls in morning hours, so the medication and the evening
        // reading are filtered out.
        activity.findViewById<SegmentedGroup>(R.id.timeFilter).check(R.id.buttonMorning)
        settle()
        assertEquals(listOf("120"), rows(activity).map { text(it, R.id.systolic) })
        // Nothing was recorded at night, so the list is replaced by the empty view.
        activity.findViewById<SegmentedGroup>(R.id.timeFilter).check(R.id.buttonNight)
        settle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun deletingAMeasurementCanBeUndoneAndAMedicationDeleted() {
        // The 9:00 measurement is newer than the 8:00 medication, so it is the first row.
        container.measurementRepository.saveMeasurement(Measurement(120, 80, 70, at(0, 9), comment = "calm"))
        container.medicationRepository.saveMedication(Medication().apply { name = "Aspirin"; time = at(0, 8) })
        val activity = start()
        // Tapping a measurement opens a dialog that shows its comment; the dialog's negative
        // button deletes the measurement.
        rows(activity)[0].findViewById<View>(R.id.itemLayout).performClick()
        assertEquals("calm", latestDialog().customView!!.findViewById<TextView>(R.id.commentTextView).text.toString())
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick()
        settle()
        assertEquals(listOf("Aspirin"), rows(activity).map { text(it, R.id.name) })
        val snackbar = activity.findViewById<View>(R.id.snackbar_action)
        // The snackbar action restores the deleted measurement above the medication row. That row
        // has no systolic view, so it maps to null.
        snackbar.performClick()
        settle()
        assertEquals(listOf("120", null), rows(activity).map { text(it, R.id.systolic) })
        // The medication row's dialog deletes it the same way, leaving only the measurement.
        rows(activity)[1].findViewById<View>(R.id.itemLayout).performClick()
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick()
        settle()
        assertEquals(listOf("120"), rows(activity).map { text(it, R.id.systolic) })
    }

    @Test
    fun aPreviousUsersLaterChangesStayOutOfTheNextUsersData() {
        // Keeps the database node of the first anonymous user before signing out and signing in as
        // a new user.
        val previous = FirebaseDatabase.getInstance().reference.child("users").child(AuthRepository.INSTANCE.currentUser!!.uid)
        signedOut()
        signedInAnonymously()
        val seen = ArrayList<Any>()
        container.measurementRepository.observeMeasurements().subscribe { seen.add(it) }
        container.medicationRepository.observeMedications().subscribe { seen.add(it) }
        container.patientFormRepository.observePatientForm().subscribe { seen.add(it) }
        settle()
        // Drops the values emitted on subscription, so only later emissions are counted.
        seen.clear()
        // Writes a measurement, a medication and a patient form under the old user's node; none of
        // them may reach the new user's streams.
        previous.child("measurements").push().setValue(Measurement(120, 80, 70))
        previous.child("medication").push().setValue(Medication().apply { name = "Aspirin" })
        previous.child("patient_form").setValue(PatientForm().apply { height = 180 })
        settle()
        assertEquals(emptyList<Any>(), seen)
    }
}
