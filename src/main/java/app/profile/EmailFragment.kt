/*
 * Collects an email address and decides where sign-in goes next. Tapping continue checks the text
 * locally, shows the loading state, and asks AuthRepository whether the address is registered. The
 * answer either puts a collision error on the input or passes the email and the flag to the host
 * activity through AuthCallbacks. Any edit to the field turns the input layout's error off, so a
 * shown error lasts only until the user types again.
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
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputLayout
import com.ixbebex.cardiojournal.R
import app.analytics.AuthRepository.INSTANCE as AuthRepository
import di.AppContainer
import app.base.SubscribingFragment
import text.TextChangeWatcher
import ui.ViewIds

class EmailFragment : SubscribingFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_email, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppContainer.from(this).analytics.trackScreen(activity as Activity, "EmailFragment")
        clearErrorOnEdit()
        // The function reference fits View.OnClickListener, which is why onSubmitClicked takes a
        // View it never reads.
        requireView().findViewById<AppCompatButton>(ViewIds.continueButton).setOnClickListener(::onSubmitClicked)
    }

    /**
     * Both repository callbacks call this to restore the button, the spinner and the enabled input
     * before they show a result.
     */
    private fun resetLoading() = hideLoading()

    private fun clearErrorOnEdit() {
        // Setting isErrorEnabled to false removes both the message and its reserved space. A later
        // assignment to error turns it back on.
        requireView().findViewById<EditText>(ViewIds.emailEditText).addTextChangedListener(object : TextChangeWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                requireView().findViewById<TextInputLayout>(ViewIds.emailInputLayout).apply {
                    isErrorEnabled = false
                }
            }
        })
    }

    private fun onSubmitClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        val email = requireView().findViewById<EditText>(ViewIds.emailEditText).text.toString()
        // Input that fails this check never reaches the repository. It only logs an analytics
        // event and shows a local message, and the loading state is never entered.
        if (AuthRepository.isValidEmail(email)) {
            showLoading()
            AuthRepository.checkEmailRegistered(
                email,
                { isEmailRegistered ->
                    if (isAdded) {
                        resetLoading()
                        // For example, registered=true while signed in gives the collision
                        // message. Registered=true while signed out, or registered=false in any
                        // state, goes to onEmailChecked(email, isEmailRegistered) for the activity
                        // to route.
                        if (isEmailRegistered && AuthRepository.isSignedIn()) {
                            requireView().findViewById<TextInputLayout>(ViewIds.emailInputLayout).error = getString(com.ixbebex.cardiojournal.core.managers.ErrorCode.ERROR_USER_COLLISION.messageRes())
                        } else {
                            (activity as AuthCallbacks).onEmailChecked(email, isEmailRegistered)
                        }
                    }
                },
                { errorCode ->
                    if (isAdded) {
                        AppContainer.from(this).analytics.logEvent(errorCode.name)
                        resetLoading()
                        // This error is set on the EditText itself. The collision and wrong-format
                        // messages go on the TextInputLayout instead.
                        requireView().findViewById<EditText>(ViewIds.emailEditText).apply {
                            error = getString(errorCode.messageRes())
                        }
                    }
                }
            )
        } else {
            AppContainer.from(this).analytics.logEvent("wrong email")
            requireView().findViewById<TextInputLayout>(ViewIds.emailInputLayout).apply {
                error = getString(R.string.error_wrong_email)
            }
        }
    }

    private fun showLoading() {
        // Hiding the button during the request stops a second tap from starting another check.
        // Disabling the layout keeps the email from changing while the request runs.
        requireView().findViewById<AppCompatButton>(ViewIds.continueButton).visibility = View.GONE
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(ViewIds.emailInputLayout).isEnabled = false
    }

    private fun hideLoading() {
        requireView().findViewById<AppCompatButton>(ViewIds.continueButton).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(ViewIds.emailInputLayout).isEnabled = true
    }
}
