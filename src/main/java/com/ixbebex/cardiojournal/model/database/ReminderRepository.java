/*
 * Keeps the older screens' reminders in memory and saves them as JSON in preferences after each
 * change. createInstance builds a new instance from the stored list, replacing any earlier one,
 * and getInstance only returns that instance, so getInstance is null until createInstance has run.
 * Each add or delete rewrites the whole stored list and sends each listener its own copy.
 */
package com.ixbebex.cardiojournal.model.database;

import android.app.LoaderManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.ixbebex.cardiojournal.model.infrastructure.Reminder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import json.JsonMapper;

/** The reminders of the older screens, kept in the app's preferences; ids are given in order. */
public class ReminderRepository {
    private static ReminderRepository instance;

    private final SharedPreferences prefs;
    private final LinkedList<Reminder> reminders = new LinkedList<>();
    private final List<ReminderListener> listeners = new ArrayList<>();

    public static ReminderRepository getInstance() {
        return instance;
    }

    public static synchronized ReminderRepository createInstance(Context context, LoaderManager loaderManager) {
        instance = new ReminderRepository(context.getApplicationContext());
        return instance;
    }

    private ReminderRepository(Context context) {
        prefs = context.getSharedPreferences("legacy_reminders", Context.MODE_PRIVATE);
        // With nothing saved yet, the default "[]" gives an empty list.
        List<Reminder> stored = JsonMapper.getMapper().fromJson(prefs.getString("reminders", "[]"), new TypeToken<List<Reminder>>() {}.getType());
        reminders.addAll(stored);
    }

    public List getReminders() {
        return reminders;
    }

    public Reminder getReminder(long id) {
        for (Reminder reminder : reminders) if (reminder.id == id) return reminder;
        return null;
    }

    public void addReminder(Reminder reminder) {
        long next = 1;
        // The new id is one past the largest stored id, or 1 when the list is empty, so ids 1, 4
        // and 2 give 5. An id freed by a delete comes back only if it was the largest.
        for (Reminder stored : reminders) next = Math.max(next, stored.id + 1);
        reminder.id = next;
        reminders.add(reminder);
        changed();
    }

    public void deleteReminders(long[] ids) {
        // An unknown id finds null, and removing null leaves the list as it was.
        for (long id : ids) reminders.remove(getReminder(id));
        changed();
    }

    public void addListener(ReminderListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ReminderListener listener) {
        listeners.remove(listener);
    }

    private void changed() {
        prefs.edit().putString("reminders", JsonMapper.toJson(reminders)).apply();
        // Each listener gets a fresh copy, so changing that copy doesn't change the stored list.
        for (ReminderListener listener : new ArrayList<>(listeners)) listener.setReminders(new LinkedList<>(reminders));
    }
}
