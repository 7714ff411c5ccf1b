/*
 * Sends usage events to Firebase Analytics. Each event is named by its category and carries the
 * action as its single "action" parameter.
 */
package com.ixbebex.cardiojournal.view.utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Usage events of the older screens, sent to Firebase Analytics. */
public final class Statistics {
    private Statistics() {
    }

    /**
     * For example, logEvent("Settings", "open") logs an event named Settings with action=open.
     */
    public static void logEvent(String category, String action) {
        Bundle params = new Bundle();
        params.putString("action", action);
        FirebaseAnalytics.getInstance(null).logEvent(category, params);
    }

    /**
     * The event name is the fragment's simple class name, so renaming the class changes the logged
     * event name.
     */
    public static void logFragmentStart(Fragment fragment) {
        logEvent(fragment.getClass().getSimpleName(), "start");
    }

    /**
     * Pairs with logFragmentStart under the same event name, with the action "end".
     */
    public static void endFragmentEvent(Fragment fragment) {
        logEvent(fragment.getClass().getSimpleName(), "end");
    }
}
