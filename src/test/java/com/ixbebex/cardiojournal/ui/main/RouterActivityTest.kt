/*
 * Robolectric tests that start the manifest's launcher activity and check where it routes. A
 * signed-out user online gets login plus the tutorial, and only login once the tutorial has run. A
 * signed-in user gets the main screen, and the user id is passed to Crashlytics. A signed-out user
 * offline gets a toast and no new screen. In every case the launched activity finishes itself.
 * Each test starts from a signed-out FirebaseAuth state; launch() builds the activity, and
 * started() drains what it opened.
 */
package com.ixbebex.cardiojournal.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.ui.profile.FirstLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RouterActivityTest {
    /**
     * Every test begins signed out, so the signed-in case has to sign in itself before launching.
     */
    @Before
    fun signOut() = FirebaseAuth.getInstance().signOut()

    /** Starts the manifest's launcher activity as the launcher does. */
    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails the test when the manifest declares no launcher activity or more than
        // one.
        val info = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<out Activity>
        // setClassName makes the intent explicit, as a launcher's is, and setup() runs create,
        // start and resume before the activity is returned.
        return Robolectric.buildActivity(cls, intent.setClassName(app, info.name)).setup().get()
    }

    /**
     * nextStartedActivity removes each intent it returns and gives null once the queue is empty,
     * which ends the sequence; a second call on the same activity therefore yields an empty list.
     */
    private fun started(activity: Activity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component!!.className }.toList()

    @Test
    fun signedOutOpensLoginAndTutorialOnce() {
        val first = launch()
        assertTrue(first.isFinishing)
        // Compared as a set because the test fixes which two screens open, not their order.
        assertEquals(setOf(FirstLoginActivity::class.java.name, TutorialActivity::class.java.name), started(first).toSet())
        // Setting up the tutorial marks it shown, so the second launch below must open only the
        // login screen.
        Robolectric.buildActivity(TutorialActivity::class.java).setup()
        assertEquals(listOf(FirstLoginActivity::class.java.name), started(launch()))
    }

    @Test
    fun signedInOpensMainScreenAndSetsCrashUser() {
        FirebaseAuth.getInstance().signInAnonymously()
        // The anonymous sign-in result is posted to the main looper; idling delivers it before the
        // router reads the current user.
        shadowOf(Looper.getMainLooper()).idle()
        val router = launch()
        assertTrue(router.isFinishing)
        assertEquals(listOf(MainActivity::class.java.name), started(router))
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, FirebaseCrashlytics.getInstance().userId)
    }

    @Test
    fun signedOutAndOfflineSaysWhyNothingOpens() {
        val app = RuntimeEnvironment.getApplication()
        // A null active network makes the device look offline to the code under test.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val router = launch()
        assertTrue(router.isFinishing)
        assertEquals(emptyList<String>(), started(router))
        assertEquals(app.getString(R.string.no_network_connection_login_message), ShadowToast.getTextOfLatestToast())
    }
}
