/*
 * Drives the reminders feature under Robolectric. Reminders are saved through the container's
 * repository, listed in MainActivity's reminders tab, added in AddReminderActivity, fired by
 * broadcasts to AlarmReceiver and rescheduled on boot. Results are read from stored(), from the
 * shadow AlarmManager's scheduled alarms and from the shadow NotificationManager's notifications,
 * after idle() has run what each action queued on the main looper. setUp signs in anonymously
 * first so the repositories have a user.
 */
package app.reminders

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Reminder
import com.ixbebex.cardiojournal.core.managers.AlarmReceiver
import com.ixbebex.cardiojournal.idle
import com.ixbebex.cardiojournal.signedInAnonymously
import com.ixbebex.cardiojournal.ui.main.MainActivity
import com.ixbebex.cardiojournal.ui.reminders.AddReminderActivity
import di.AppContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
class RemindersTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Looked up on first use, which comes after setUp has signed in.
     */
    private val repository by lazy { AppContainer.get(app).reminderRepository }
    private val alarms by lazy { shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager) }
    private val notifications by lazy { shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) }
    /**
     * Takes the first emission of the repository's reminder stream by blocking, so it gives the
     * stored list at the moment of the call.
     */
    private fun stored() = repository.observeReminders().blockingFirst()

    @Before
    fun setUp() {
        signedInAnonymously()
    }

    /**
     * Gives the next occurrence of hour:minute in whole minutes since the epoch: today at that
     * time, or tomorrow if that time has already passed. Seconds and milliseconds stay as they are
     * now, and the division by 60 000 drops them; alarm trigger times are divided the same way
     * before comparing. For example, run at 09:00, nextAt(7, 45) is tomorrow's 07:45.
     */
    private fun nextAt(hour: Int, minute: Int) = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
        if (before(Calendar.getInstance())) add(Calendar.DAY_OF_YEAR, 1)
    }.timeInMillis / 60_000

    private fun remindersTabRows(): List<View> {
        // Tab position 3 is the reminders tab; one simulated second on the main looper lets the
        // tab switch finish.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<AHBottomNavigation>(R.id.bottomNavigation).setCurrentItem(3)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A RecyclerView creates no child rows until it is measured and laid out; the 1000 by 5000
        // box leaves room for every row these tests save.
        val list = activity.findViewById<RecyclerView>(R.id.remindersList).apply { measure(0, 0); layout(0, 0, 1000, 5000) }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun tabListsRemindersByTimeWithToggleAndRemove() {
        // The reminders are saved out of time order, so the expected order morning (8:05), later
        // morning (8:30), evening (20:00) shows that the tab sorts by hour, then minute.
        listOf(Reminder(20, 0, "evening"), Reminder(8, 30, "later morning"), Reminder(8, 5, "morning")).forEach(repository::saveReminder)
        val rows = remindersTabRows()
        assertEquals(listOf("morning", "later morning", "evening"), rows.map { it.findViewById<TextView>(R.id.reminderText).text.toString() })
        // Switching the first row off is checked in the repository straight away, with no idle()
        // before it.
        rows[0].findViewById<SwitchCompat>(R.id.reminderSwitch).performClick()
        assertEquals(false, stored().single { it.description == "morning" }.enabled)
        // Removes the third row, evening; the looper is idled before the remaining descriptions
        // are compared as a set.
        rows[2].findViewById<View>(R.id.reminderRemove).performClick()
        idle()
        assertEquals(setOf("morning", "later morning"), stored().map { it.description }.toSet())
    }

    @Test
    fun addingAReminderSchedulesADailyAlarmAndTheAlarmNotifies() {
        val activity = Robolectric.buildActivity(AddReminderActivity::class.java).setup().get()
        activity.findViewById<TimePicker>(R.id.timePicker).apply { hour = 7; minute = 45 }
        activity.findViewById<EditText>(R.id.reminderTextInput).setText("Measure")
        activity.findViewById<View>(R.id.saveButton).performClick()
        idle()
        assertTrue(activity.isFinishing)
        val alarm = alarms.scheduledAlarms.single()
        // The alarm must be RTC_WAKEUP with a one-day interval and trigger at the next 07:45. type
        // is widened to Long so all three values sit in one List<Long>.
        assertEquals(listOf(AlarmManager.RTC_WAKEUP.toLong(), AlarmManager.INTERVAL_DAY, nextAt(7, 45)), listOf(alarm.type.toLong(), alarm.interval, alarm.triggerAtTime / 60_000))

        val reminder = stored().single()
        // Simulates the alarm going off, with the reminder's uuid under 'reminder_key'. The
        // notification posted must show the reminder text as its content and notif_message as its
        // title.
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java).putExtra("reminder_key", reminder.uuid))
        idle()
        val notification = notifications.allNotifications.single()
        assertEquals("Measure", shadowOf(notification).contentText.toString())
        assertEquals(app.getString(R.string.notif_message), shadowOf(notification).contentTitle.toString())

        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        // Once the same reminder is disabled and saved, firing it again must post nothing, so the
        // enabled flag counts at firing time.
        repository.saveReminder(reminder.apply { enabled = false })
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java).putExtra("reminder_key", reminder.uuid))
        idle()
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun switchingAReminderOffAndOnAgainReschedulesIt() {
        repository.saveReminder(Reminder(13, 5, "Lunch check"))
        val switch = remindersTabRows().single().findViewById<SwitchCompat>(R.id.reminderSwitch)
        // Switching off leaves no scheduled alarm; switching on again schedules exactly one, at
        // the next 13:05.
        switch.performClick()
        idle()
        assertEquals(0, alarms.scheduledAlarms.size)
        switch.performClick()
        idle()
        assertEquals(listOf(nextAt(13, 5)), alarms.scheduledAlarms.map { it.triggerAtTime / 60_000 })
    }

    @Test
    fun aFiredAlarmIsNotPostedAgainOnLaterChanges() {
        val morning = Reminder(7, 15, "Morning BP").also(repository::saveReminder)
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java).putExtra("reminder_key", morning.uuid))
        idle()
        assertEquals(1, notifications.allNotifications.size)
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        // Saving another reminder after the first has fired must not post the first reminder's
        // notification again.
        repository.saveReminder(Reminder(13, 5, "Lunch check"))
        idle()
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun bootReschedulesEnabledReminders() {
        repository.saveReminder(Reminder(21, 15, "night"))
        repository.saveReminder(Reminder(6, 0, "off").apply { enabled = false })
        // After the boot broadcast only the enabled 21:15 reminder gets an alarm; the disabled
        // 06:00 one is skipped.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertEquals(listOf(nextAt(21, 15)), alarms.scheduledAlarms.map { it.triggerAtTime / 60_000 })
    }
}
