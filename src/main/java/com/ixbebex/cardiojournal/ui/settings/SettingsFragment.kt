/*
 * Loads the settings list from an XML preference resource and attaches click handlers to three
 * entries, found by string-resource keys. The help entry opens a dialog, the licenses entry opens
 * the licenses screen and the email entry starts a feedback message to the support address. The
 * keys are resolved lazily, on first use after the fragment is attached. onCreate must add the
 * preference resource before setupPreferences, because each handler looks up its entry on that
 * screen.
 */
package com.ixbebex.cardiojournal.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import com.ixbebex.cardiojournal.R
import extensions.deviceInfo
import navigation.Navigator.INSTANCE as Navigator

class SettingsFragment : PreferenceFragment() {

    private val helpKey by lazy {
        activity.getString(R.string.help_heart_key)
    }

    private val emailKey by lazy {
        activity.getString(R.string.email_me_key)
    }

    private val licensesKey by lazy {
        activity.getString(R.string.licenses_key)
    }

    private fun setupEmailPreference() {
        // The key must exist in settings_preferences, or the lookup yields null.
        preferenceScreen.findPreference(emailKey).onPreferenceClickListener = Preference.OnPreferenceClickListener {
            sendFeedbackEmail(it)
        }
    }

    private fun sendFeedbackEmail(preference : Preference) : Boolean {
        val activity = this.activity
        val deviceInfo = activity.deviceInfo()
        val emailMessage = activity.getString(R.string.email_message)
        // The body puts the device details first, followed by the localized message.
        val info = deviceInfo + emailMessage
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        // ACTION_SENDTO with a mailto: URI targets email apps, and the recipient comes from
        // EXTRA_EMAIL.
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.support_email)))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "CardioJournal email from application")
        emailIntent.putExtra(Intent.EXTRA_TEXT, info)

        val result : Boolean
        // When no app can handle the intent, nothing starts and false reports the click as
        // unhandled.
        if (emailIntent.resolveActivity(activity.packageManager) != null) {
            startActivity(emailIntent)
            result = true
        }
        else {
            result = false
        }
        return result
    }

    private fun setupHelpPreference() {
        preferenceScreen.findPreference(helpKey).onPreferenceClickListener = Preference.OnPreferenceClickListener {
            openHelp(it)
        }
    }

    private fun openHelp(preference : Preference) : Boolean {
        Navigator.showHelpHeartDialog(activity)
        return true
    }

    private fun setupLicensesPreference() {
        preferenceScreen.findPreference(licensesKey).onPreferenceClickListener = Preference.OnPreferenceClickListener {
            openLicenses(it)
        }
    }

    private fun openLicenses(preference : Preference) : Boolean {
        return Navigator.openLicensesScreen(activity)
    }

    private fun setupPreferences() {
        setupHelpPreference()
        setupEmailPreference()
        setupLicensesPreference()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.settings_preferences)
        setupPreferences()
    }

}
