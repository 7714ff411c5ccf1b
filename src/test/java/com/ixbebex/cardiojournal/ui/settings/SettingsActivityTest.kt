/*
 * Tests the settings screen's preference clicks: help shows a dialog with a custom view, feedback
 * sends a support e-mail only when an app can take it, and licenses opens a page that loads the
 * bundled HTML. click() looks a preference up by its string key in the settings fragment and calls
 * its click listener directly. The listener's boolean result is part of what the tests assert.
 */
package com.ixbebex.cardiojournal.ui.settings

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.preference.PreferenceFragment
import android.webkit.WebView
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.latestDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val activity by lazy { Robolectric.buildActivity(SettingsActivity::class.java).setup().get() }
    private fun click(key: Int): Boolean {
        val fragment = activity.fragmentManager.findFragmentById(R.id.settingsFragment) as PreferenceFragment
        val preference = fragment.findPreference(activity.getString(key))
        // Returns the listener's result; the feedback case reports false when nothing was started.
        return preference.onPreferenceClickListener.onPreferenceClick(preference)
    }

    @Test
    fun helpShowsTheColourHint() {
        assertTrue(click(R.string.help_heart_key))
        assertNotNull(latestDialog().customView)
    }

    @Test
    fun feedbackMailCarriesTheDeviceInfoWhenSomethingSendsIt() {
        // With no app registered for mailto:, the listener returns false and starts nothing.
        assertFalse(click(R.string.email_me_key))
        // Registers a fake mail app for ACTION_SENDTO mailto: so the intent resolves; the next
        // click must return true and start it.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail"; name = "Mail"; applicationInfo = ApplicationInfo().apply { packageName = "mail" } } })
        assertTrue(click(R.string.email_me_key))
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(activity.getString(R.string.support_email)), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body must contain the device model and end with the app's e-mail message text.
        assertTrue(text.contains(Build.MODEL) && text.endsWith(activity.getString(R.string.email_message)))
    }

    @Test
    fun licensesOpenTheirPage() {
        assertTrue(click(R.string.licenses_key))
        val licenses = shadowOf(activity).nextStartedActivity
        assertEquals(LicensesActivity::class.java.name, licenses.component!!.className)
        val page = Robolectric.buildActivity(LicensesActivity::class.java, licenses).setup().get()
        // The licenses page must load the licenses.html asset in its WebView.
        assertEquals("file:///android_asset/licenses.html", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
