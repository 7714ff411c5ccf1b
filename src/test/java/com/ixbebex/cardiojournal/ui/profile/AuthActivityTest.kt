/*
 * Drives the e-mail sign-in screen through its views against FirebaseAuth. An unknown address asks
 * for a new password and either creates the account or links it to the anonymous user. A known
 * address asks for its password and offers a reset. Each test starts signed out. Helpers type into
 * fields, click and then call idle(), and read TextInputLayout errors, so a test reads like a
 * user's steps.
 */
package com.ixbebex.cardiojournal.ui.profile

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.analytics.AuthRepository
import com.afollestad.materialdialogs.DialogAction
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.idle
import com.ixbebex.cardiojournal.latestDialog
import com.ixbebex.cardiojournal.signedInAnonymously
import com.ixbebex.cardiojournal.signedOut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {
    @Before
    fun setUp() = signedOut()

    /**
     * Lazy, so the activity is created only when a test first touches it, after any users that
     * test creates or signs in.
     */
    private val controller by lazy { Robolectric.buildActivity(AuthActivity::class.java).setup().also { idle() } }
    private val activity by lazy { controller.get() }

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }
    /**
     * Gives null when the layout shows no error.
     */
    private fun error(id: Int) = activity.findViewById<TextInputLayout>(id).error?.toString()

    private fun submitEmail(email: String) {
        type(R.id.emailEditText, email)
        click(R.id.continueButton)
    }

    @Test
    fun newEmailAsksANewPasswordAndCreatesTheAccount() {
        // An invalid address shows the e-mail error and keeps the screen on the e-mail step; the
        // next valid address moves it on.
        submitEmail("not an e-mail")
        assertEquals(activity.getString(R.string.error_wrong_email), error(R.id.emailInputLayout))
        submitEmail("new.user@example.com")
        assertEquals(activity.getString(R.string.input_new_user_password), activity.findViewById<TextView>(R.id.passwordTitleTextView).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.forgotPasswordTextView).visibility)
        // Five characters are rejected and six accepted, which pins the minimum password length at
        // six.
        type(R.id.passwordEditText, "12345")
        click(R.id.continueButton)
        assertEquals(activity.getString(R.string.error_short_password), error(R.id.passwordInputLayout))
        type(R.id.passwordEditText, "123456")
        click(R.id.continueButton)
        assertEquals("new.user@example.com", AuthRepository.INSTANCE.currentUser!!.email)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun registeredEmailAsksItsPasswordAndCanResetIt() {
        // Creating the user signs it in, so signedOut() follows; the screen then meets a
        // registered but signed-out address.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("known@example.com", "secret1")
        signedOut()
        submitEmail("known@example.com")
        assertEquals(activity.getString(R.string.input_existed_user_password), activity.findViewById<TextView>(R.id.passwordTitleTextView).text.toString())
        type(R.id.passwordEditText, "wrong12")
        click(R.id.continueButton)
        assertEquals(activity.getString(R.string.error_wrong_password), error(R.id.passwordInputLayout))
        // The forgot-password view must carry the typed address over into the reset step.
        click(R.id.forgotPasswordTextView)
        assertEquals("known@example.com", activity.findViewById<EditText>(R.id.emailEditText).text.toString())
        click(R.id.resetPasswordButton)
        // Confirms the reset dialog; after it the test enters the correct password and expects to
        // be signed in.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick()
        idle()
        type(R.id.passwordEditText, "secret1")
        click(R.id.continueButton)
        assertEquals("known@example.com", AuthRepository.INSTANCE.currentUser!!.email)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun leavingTheResetScreenBeforeItsAnswerIsSafe() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("known@example.com", "secret1")
        signedOut()
        submitEmail("known@example.com")
        click(R.id.forgotPasswordTextView)
        // No idle() after this click, so the reset answer is still pending while the activity is
        // destroyed; the later idle() delivers it to a destroyed screen, and the test passes if
        // nothing throws.
        activity.findViewById<View>(R.id.resetPasswordButton).performClick()
        controller.pause().stop().destroy()
        idle()
        assertTrue(activity.isDestroyed)
    }

    @Test
    fun newEmailIsLinkedToTheAnonymousUser() {
        // The anonymous uid must survive linking: the user keeps the same id and gains the e-mail.
        val uid = signedInAnonymously()
        var notified = 0
        AuthRepository.INSTANCE.addAuthListener { notified++ }
        submitEmail("linked@example.com")
        type(R.id.passwordEditText, "123456")
        click(R.id.continueButton)
        assertEquals(uid, AuthRepository.INSTANCE.currentUser!!.uid)
        assertEquals("linked@example.com", AuthRepository.INSTANCE.currentUser!!.email)
        assertFalse(AuthRepository.INSTANCE.isEmailMissing)
        // Exactly two listener calls are expected between registering the listener and finishing
        // the link.
        assertEquals(2, notified)
    }
}
