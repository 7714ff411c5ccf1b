package repositories

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.ixbebex.cardiojournal.core.domain.entities.Reminder
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import json.JsonMapper

/** The reminders, kept on the device (by uuid) so that they outlive the app, e.g. for the boot receiver. */
class ReminderRepository(context: Context) {
    private val prefs = context.getSharedPreferences("reminders", Context.MODE_PRIVATE)
    private val subject = BehaviorSubject.createDefault(load())

    private fun load(): List<Reminder> = prefs.getString(KEY, null)
        ?.let { JsonMapper.mapper.fromJson<List<Reminder>>(it, object : TypeToken<List<Reminder>>() {}.type) }
        ?: emptyList()

    private fun store(reminders: List<Reminder>) {
        prefs.edit().putString(KEY, JsonMapper.toJson(reminders)).apply()
        subject.onNext(reminders)
    }

    fun observeReminders(): Observable<List<Reminder>> = subject

    /** Adds the reminder, or replaces the one with its uuid. */
    @Synchronized
    fun saveReminder(reminder: Reminder) = store(subject.value!!.filter { it.uuid != reminder.uuid } + reminder)

    @Synchronized
    fun deleteReminder(reminder: Reminder) = store(subject.value!!.filter { it.uuid != reminder.uuid })

    private companion object {
        const val KEY = "reminders"
    }
}
