/*
 * Tests the first-login screen's two ways in and its offline guard. Skip shows a progress dialog,
 * signs in anonymously, sets RESULT_OK and opens the main screen. The e-mail button starts
 * AuthActivity for a result, and RESULT_OK from it starts the router and finishes. Offline, the
 * skip button shows the no-network dialog, and neither button signs in or starts anything. The
 * controller is built when the test class is created, but setup runs lazily, after the @Before
 * sign-out.
 */
package com.ixbebex.cardiojournal.ui.profile

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.widget.Button
import app.analytics.AuthRepository
import com.afollestad.materialdialogs.DialogAction
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.idle
import com.ixbebex.cardiojournal.latestDialog
import com.ixbebex.cardiojournal.signedOut
import com.ixbebex.cardiojournal.ui.main.MainActivity
import com.ixbebex.cardiojournal.ui.main.RouterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirstLoginActivityTest {
    @Before
    fun setUp() = signedOut()

    private val controller = Robolectric.buildActivity(FirstLoginActivity::class.java)
    private val activity by lazy { controller.setup().get() }

    @Test
    fun skipSignsInAnonymouslyAndOpensTheMainScreen() {
        activity.findViewById<Button>(R.id.skipLoginButton).performClick()
        // Read before idle(), so the progress dialog must already be showing while the anonymous
        // sign-in is still pending.
        assertEquals(activity.getString(R.string.first_enter_progress_title), latestDialog().titleView.text.toString())
        idle()
        assertTrue(AuthRepository.INSTANCE.isSignedIn)
        // Once sign-in completes, the progress dialog must have been dismissed.
        assertFalse(latestDialog().isShowing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun emailOpensAuthForResultAndOnOkTheRouter() {
        activity.findViewById<Button>(R.id.emailLoginButton).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AuthActivity::class.java.name, request.intent.component!!.className)
        // Stands in for AuthActivity returning RESULT_OK with no data, which must trigger the
        // router and finishing.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(RouterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineShowsTheNoNetworkDialogAndSendsNothing() {
        // The lazy getter runs setup before the network is cut, so going offline is detected at
        // click time, not at creation.
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        activity.findViewById<Button>(R.id.skipLoginButton).performClick()
        idle()
        assertEquals(activity.getString(R.string.no_network_connection_title), latestDialog().titleView.text.toString())
        assertFalse(AuthRepository.INSTANCE.isSignedIn)
        // After dismissing the dialog with its negative button, the e-mail button must also start
        // nothing while still offline.
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick()
        activity.findViewById<Button>(R.id.emailLoginButton).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
