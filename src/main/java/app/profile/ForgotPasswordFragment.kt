/*
 * Sends a password-reset request for an email that newInstance places in the arguments. The field
 * is prefilled from that argument and stays editable. Tapping the reset button shows the loading
 * state and passes the current text, with the two callback properties, to
 * AuthRepository.sendPasswordReset. On success the navigator opens a dialog whose callback leads
 * to the activity's old-password path. On failure the error code's message is shown on the email
 * input.
 */
package app.profile

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputLayout
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.managers.ErrorCode
import app.analytics.AuthRepository.INSTANCE as AuthRepository
import di.AppContainer
import app.base.SubscribingFragment
import ui.ViewIds
import navigation.Navigator.INSTANCE as AppNavigator

class ForgotPasswordFragment : SubscribingFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_forgot_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // TAG also serves as the screen name reported to analytics.
        AppContainer.from(this).analytics.trackScreen(activity as Activity, TAG)
        setupViews()
    }

    private fun resetLoading() = hideLoading()

    private fun setupViews() {
        // If the arguments or the key are missing, the field is left empty instead of crashing, so
        // a bare ForgotPasswordFragment() still opens.
        val email = arguments?.getString(emailKey) ?: ""
        requireView().findViewById<EditText>(ViewIds.emailEditText).setText(email)
        requireView().findViewById<AppCompatButton>(ViewIds.resetPasswordButton).setOnClickListener(::onSubmitClicked)
    }

    private fun onSubmitClicked(view: View) {
        // The text is sent exactly as typed, so the only error shown on this screen is whatever
        // the repository reports through onError.
        showLoading()
        val email = requireView().findViewById<EditText>(ViewIds.emailEditText).text.toString()
        AuthRepository.sendPasswordReset(
            email,
            onSuccess,
            onError,
        )
    }

    /**
     * The router's onUseOldPassword is handed to the dialog as its callback; the activity
     * must implement AuthCallbacks. Callbacks can arrive after detach, so isAdded guards both.
     */
    private val onSuccess: () -> Unit = {
        if (isAdded) {
            resetLoading()
            // activity is read after the isAdded check, so both the cast and the dialog use the
            // host the fragment is currently attached to.
            val router = activity as AuthCallbacks
            AppNavigator.showPasswordResendDialog(
                activity,
                router::onUseOldPassword,
            )
        }
    }

    /**
     * An error restores the form and shows the code's message on the email input.
     */
    private val onError: (ErrorCode) -> Unit = {
        if (isAdded) {
            resetLoading()
            requireView().findViewById<TextInputLayout>(ViewIds.emailInputLayout).error = getString(it.messageRes())
        }
    }

    private fun showLoading() {
        // INVISIBLE, rather than GONE, keeps the button's space, so the surrounding views stay in
        // place while the request runs.
        requireView().findViewById<AppCompatButton>(ViewIds.resetPasswordButton).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(ViewIds.emailInputLayout).isEnabled = false
    }

    private fun hideLoading() {
        requireView().findViewById<AppCompatButton>(ViewIds.resetPasswordButton).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.INVISIBLE
        requireView().findViewById<TextInputLayout>(ViewIds.emailInputLayout).isEnabled = true
    }

    companion object {
        const val TAG = "ForgotPasswordFragment"

        private const val EMAIL_KEY = "email_key"
        /**
         * This simply returns EMAIL_KEY. Both newInstance and setupViews read it, so the key used
         * to store the email always matches the key used to read it.
         */
        private val emailKey: String
            get() = EMAIL_KEY

        /**
         * This is the only shown way to supply the email. The Bundle stays attached to the
         * fragment as its arguments, and setupViews reads it on each view creation.
         */
        fun newInstance(email: String): ForgotPasswordFragment {
            val bundle = Bundle().apply {
                putString(emailKey, email)
            }
            return ForgotPasswordFragment().apply {
                arguments = bundle
            }
        }
    }
}
