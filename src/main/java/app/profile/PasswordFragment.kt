/*
 * Asks for a password for an email chosen earlier. Depending on an is-new-user flag, it links an
 * email credential, creates an account or signs in. newInstance stores the email and the flag in
 * the arguments, and setupViews reads them once to pick the title, show or hide the
 * forgot-password link, and bind both click handlers with those values captured. A submit shows
 * the loading state, rejects a too-short password locally, and otherwise hands the shared
 * onSuccess and onError callbacks to AuthRepository. Success is reported through
 * AuthCallbacks.onAuthSucceeded, while errors are logged and shown on the password input.
 */
package app.profile

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputLayout
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.managers.ErrorCode
import app.analytics.AuthRepository.INSTANCE as AuthRepository
import di.AppContainer
import app.base.SubscribingFragment
import text.TextChangeWatcher
import ui.ViewIds

class PasswordFragment : SubscribingFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppContainer.from(this).analytics.trackScreen(activity as Activity, TAG)
        setupViews()
    }

    private fun resetLoading() = hideLoading()

    private fun setupViews() {
        // The !! calls require arguments to be set, as newInstance does, and a fragment made
        // without them throws here. A missing email alone falls back to empty.
        val email = arguments!!.getString(EMAIL_KEY) ?: ""
        val isNewUser = arguments!!.getBoolean(IS_NEW_USER_KEY)
        val passwordView = requireView().findViewById<EditText>(ViewIds.passwordEditText)
        // Any edit clears the error, so a short-password message or a repository message stays
        // only until the user types again.
        passwordView.addTextChangedListener(object : TextChangeWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                requireView().findViewById<TextInputLayout>(ViewIds.passwordInputLayout).apply {
                    isErrorEnabled = false
                }
            }
        })
        requireView().findViewById<TextView>(ViewIds.emailTextView).text = email
        requireView().findViewById<TextView>(ViewIds.passwordTitleTextView).setText(
            if (isNewUser) {
                R.string.input_new_user_password
            } else {
                R.string.input_existed_user_password
            }
        )
        requireView().findViewById<TextView>(ViewIds.forgotPasswordTextView).visibility = if (isNewUser) View.GONE else View.VISIBLE
        // Both listeners capture email and isNewUser as read above, so they never read the
        // arguments again.
        requireView().findViewById<TextView>(ViewIds.forgotPasswordTextView).setOnClickListener {
            onForgotPasswordClicked(email, it)
        }
        requireView().findViewById<AppCompatButton>(ViewIds.continueButton).setOnClickListener {
            onSubmitClicked(isNewUser, email, it)
        }
    }

    private fun onForgotPasswordClicked(email: String, @Suppress("UNUSED_PARAMETER") view: View) {
        (activity as AuthCallbacks).onForgotPassword(email)
    }

    private fun onSubmitClicked(isNewUser: Boolean, email: String, view: View) {
        // Loading is shown before validation, so a failed check must undo it. validatePassword
        // does this through hideLoading before returning false.
        showLoading()
        val password = requireView().findViewById<EditText>(ViewIds.passwordEditText).text.toString()
        if (!validatePassword(password)) return
        // When isNewUser is true, the credential is linked to the signed-in user, or an account
        // is created if no one is signed in. When it is false, the user signs in.
        if (isNewUser) {
            if (AuthRepository.isSignedIn()) {
                AuthRepository.linkEmailCredential(email, password, onSuccess, onError)
            } else {
                AuthRepository.createAccount(email, password, onSuccess, onError)
            }
        } else {
            AuthRepository.signIn(email, password, onSuccess, onError)
        }
    }

    /**
     * AuthRepository.isPasswordTooShort sets the limit. On failure this method restores the form
     * and sets the message itself, so the caller only has to return.
     */
    private fun validatePassword(password: String): Boolean {
        if (AuthRepository.isPasswordTooShort(password)) {
            hideLoading()
            requireView().findViewById<TextInputLayout>(ViewIds.passwordInputLayout).error = getString(R.string.error_short_password)
            return false
        }
        return true
    }

    /**
     * Loading is reset before the activity is told, so the form is usable again if this fragment
     * stays on screen.
     */
    private val onSuccess: () -> Unit = {
        if (isAdded) {
            resetLoading()
            (activity as AuthCallbacks).onAuthSucceeded()
        }
    }

    /**
     * Failures here go to logFailure with the error code's name. Every error, whether from
     * linking, account creation or sign-in, lands on the password input.
     */
    private val onError: (ErrorCode) -> Unit = { errorCode: ErrorCode ->
        if (isAdded) {
            val mainActivityContainer = AppContainer.from(this@PasswordFragment)
            mainActivityContainer.analytics.logFailure(errorCode.name)
            resetLoading()
            requireView().findViewById<TextInputLayout>(ViewIds.passwordInputLayout).apply {
                error = getString(errorCode.messageRes())
            }
        }
    }

    private fun showLoading() {
        // INVISIBLE keeps the button's space, and disabling the password layout stops edits while
        // the request runs.
        requireView().findViewById<AppCompatButton>(ViewIds.continueButton).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(ViewIds.passwordInputLayout).isEnabled = false
    }

    private fun hideLoading() {
        requireView().findViewById<AppCompatButton>(ViewIds.continueButton).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.INVISIBLE
        requireView().findViewById<TextInputLayout>(ViewIds.passwordInputLayout).isEnabled = true
    }

    companion object {
        const val TAG = "PasswordFragment"

        private const val IS_NEW_USER_KEY = "is_new_user_key"
        private const val EMAIL_KEY = "email_key"

        /**
         * Both values travel in the arguments Bundle, which setupViews reads with !!. A fragment
         * constructed any other way leaves them unset.
         */
        fun newInstance(email: String, isNewUser: Boolean): PasswordFragment {
            val bundle = Bundle().apply {
                putBoolean(IS_NEW_USER_KEY, isNewUser)
                putString(EMAIL_KEY, email)
            }
            return PasswordFragment().apply {
                arguments = bundle
            }
        }
    }
}
