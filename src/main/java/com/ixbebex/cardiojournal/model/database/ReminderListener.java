package com.ixbebex.cardiojournal.model.database;

import java.util.LinkedList;

/** Told the reminders whenever they change. */
public interface ReminderListener {
    void setReminders(LinkedList reminders);
}
