/*
 * Decides when to ask the user to rate the app and opens the store listing if they agree. An
 * instance is made with with() and configured through its setters. Its show() then saves one
 * launch together with those settings in the rate_prompt preferences. The static check() reads
 * only those preferences, so it shows nothing until show() has run at least once. Because the
 * settings live in preferences, the latest show() call's settings govern the next check().
 */
package com.ixbebex.cardiojournal.core.rate

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.ixbebex.cardiojournal.R
import java.util.concurrent.TimeUnit

/** Where the app is listed. */
enum class Store(private val listing: String) {
    GOOGLEPLAY("https://play.google.com/store/apps/details?id=");

    /**
     * The package name is appended to the listing prefix to form the page URI.
     */
    fun listingUri(packageName: String): Uri = Uri.parse(listing + packageName)
}

/**
 * Asks the user to rate the app once it has been installed for some days and started some times.
 * show() records this start with the builder's settings; check() shows the dialog when it is due:
 * "rate" opens the store listing and "no" stop it for good, "later" waits the remind interval.
 */
class RatePrompt private constructor(private val activity: Activity) {
    /**
     * These defaults apply when no setter overrides them; check() falls back to the same values
     * when a preference is missing.
     */
    private var installDays = 10
    private var launchTimes = 10
    private var remindInterval = 1
    private var cancelable = false
    private var showTitle = true
    private var store = Store.GOOGLEPLAY

    fun setInstallDays(days: Int) = apply { installDays = days }
    fun setLaunchTimes(times: Int) = apply { launchTimes = times }
    fun setRemindInterval(days: Int) = apply { remindInterval = days }
    fun setCancelable(value: Boolean) = apply { cancelable = value }
    fun setShowTitle(value: Boolean) = apply { showTitle = value }
    fun setStore(value: Store) = apply { store = value }

    fun show() {
        val prefs = prefs(activity)
        val now = System.currentTimeMillis()
        // The install date is written only on the first call, because an existing value is read
        // back unchanged. The launch count grows by one on each call, and the settings overwrite
        // whatever an earlier call stored.
        prefs.edit()
            .putLong(INSTALL_DATE, prefs.getLong(INSTALL_DATE, now))
            .putInt(LAUNCH_TIMES, prefs.getInt(LAUNCH_TIMES, 0) + 1)
            .putInt(INSTALL_DAYS, installDays).putInt(MIN_LAUNCHES, launchTimes).putInt(REMIND_INTERVAL, remindInterval)
            .putBoolean(CANCELABLE, cancelable).putBoolean(SHOW_TITLE, showTitle).putString(STORE, store.name)
            .apply()
    }

    companion object {
        /**
         * Preference keys in the rate_prompt file, shared by show() and check().
         */
        private const val INSTALL_DATE = "install_date"
        private const val LAUNCH_TIMES = "launch_times"
        private const val REMIND_DATE = "remind_date"
        private const val DONE = "done"
        private const val INSTALL_DAYS = "install_days"
        private const val MIN_LAUNCHES = "min_launches"
        private const val REMIND_INTERVAL = "remind_interval"
        private const val CANCELABLE = "cancelable"
        private const val SHOW_TITLE = "show_title"
        private const val STORE = "store"

        private fun prefs(context: Context) = context.getSharedPreferences("rate_prompt", Context.MODE_PRIVATE)

        fun with(activity: Activity) = RatePrompt(activity)

        /** Shows the dialog when it is due; true when it did. */
        fun check(activity: Activity): Boolean {
            val prefs = prefs(activity)
            val now = System.currentTimeMillis()
            // Whole days elapsed, rounded down, so 9 days and 23 hours counts as 9.
            val days = { from: Long -> TimeUnit.MILLISECONDS.toDays(now - from) }
            // Every condition must hold: prompting not done, an install date recorded, enough days
            // and launches, and either no "later" tap yet or the remind interval passed since it.
            // With the defaults, the prompt first becomes due after at least 10 show() calls and
            // 10 whole days; after "later", it is due again one whole day after the tap.
            val due = !prefs.getBoolean(DONE, false) && prefs.contains(INSTALL_DATE)
                    && days(prefs.getLong(INSTALL_DATE, now)) >= prefs.getInt(INSTALL_DAYS, 10)
                    && prefs.getInt(LAUNCH_TIMES, 0) >= prefs.getInt(MIN_LAUNCHES, 10)
                    && (!prefs.contains(REMIND_DATE) || days(prefs.getLong(REMIND_DATE, now)) >= prefs.getInt(REMIND_INTERVAL, 1))
            if (!due) return false
            // The store name saved by show() picks the listing.
            val store = Store.valueOf(prefs.getString(STORE, Store.GOOGLEPLAY.name)!!)
            val builder = AlertDialog.Builder(activity)
                .setMessage(R.string.rate_dialog_message)
                .setCancelable(prefs.getBoolean(CANCELABLE, false))
                .setPositiveButton(R.string.rate_dialog_ok) { _, _ ->
                    prefs.edit().putBoolean(DONE, true).apply()
                    // With no app to open the link, the tap does nothing more, but DONE is already
                    // set, so prompting is over.
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, store.listingUri(activity.packageName)))
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                .setNeutralButton(R.string.rate_dialog_cancel) { _, _ -> prefs.edit().putLong(REMIND_DATE, System.currentTimeMillis()).apply() }
                .setNegativeButton(R.string.rate_dialog_no) { _, _ -> prefs.edit().putBoolean(DONE, true).apply() }
            // The title is optional; the message and the buttons are set on every dialog.
            if (prefs.getBoolean(SHOW_TITLE, true)) builder.setTitle(R.string.rate_dialog_title)
            builder.show()
            return true
        }
    }
}
