// Stand-in for the AppRate library (not served): counts launches and days since the first one, and
// once both minimums are reached asks whether to rate the app (rating opens its store page).
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRate {
    private final Activity activity;
    private final SharedPreferences prefs;
    private long minLaunches;
    private long minDays;

    public AppRate(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("apprate_prefs", Activity.MODE_PRIVATE);
    }

    public AppRate setMinLaunchesUntilPrompt(long launches) {
        minLaunches = launches;
        return this;
    }

    public AppRate setMinDaysUntilPrompt(long days) {
        minDays = days;
        return this;
    }

    /** Crashes are not tracked here, so the flag changes nothing. */
    public AppRate setShowIfAppHasCrashed(boolean show) {
        return this;
    }

    public void init() {
        long now = System.currentTimeMillis();
        long first = prefs.getLong("date_firstlaunch", now);
        long launches = prefs.getLong("launch_count", 0) + 1;
        prefs.edit().putLong("date_firstlaunch", first).putLong("launch_count", launches).apply();
        if (prefs.getBoolean("dont_show_again", false) || launches < minLaunches || now - first < minDays * 24 * 3600 * 1000) return;
        new AlertDialog.Builder(activity)
                .setMessage("Rate the app?")
                .setPositiveButton("Rate", (dialog, which) -> {
                    prefs.edit().putBoolean("dont_show_again", true).apply();
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException ignored) {
                    }
                })
                .setNeutralButton("Later", (dialog, which) -> prefs.edit().putLong("launch_count", 0).apply())
                .setNegativeButton("No", (dialog, which) -> prefs.edit().putBoolean("dont_show_again", true).apply())
                .show();
    }
}
