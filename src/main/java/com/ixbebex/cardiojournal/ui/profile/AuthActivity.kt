package com.ixbebex.cardiojournal.ui.profile

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import app.base.SubscribingFragment
import app.profile.AuthCallbacks
import app.profile.EmailFragment
import app.profile.ForgotPasswordFragment
import app.profile.PasswordFragment
import ui.ViewIds
import com.ixbebex.cardiojournal.R
import kotlinx.coroutines.Job

class AuthActivity : BaseActivity(), AuthCallbacks {
    private var email: String? = null
    private var viewStateJob: Job? = null

    companion object {
        private const val EMAIL_BUNDLE_KEY = "email_key"
    }

    override fun onSaveInstanceState(out: Bundle) {
        out.putString(EMAIL_BUNDLE_KEY, email)
        super.onSaveInstanceState(out)
    }

    /**
     * Closes the flow without setting a result, so the caller receives RESULT_CANCELED.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return false
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black)
    }

    private fun setViewState(authStep: AuthStep) {
        val fragment: SubscribingFragment = when (authStep) {
            AuthStep.EMAIL -> EmailFragment()
            // Every step except EMAIL requires email to be set first by onEmailChecked or by
            // restore. Otherwise the !! throws.
            AuthStep.PASSWORD_NEW -> PasswordFragment.newInstance(this.email!!, true)
            AuthStep.PASSWORD_OLD -> PasswordFragment.newInstance(this.email!!, false)
            AuthStep.FORGOT_PASSWORD -> ForgotPasswordFragment.newInstance(this.email!!)
        }

        // Only the latest requested step may commit. launchWhenStarted defers the transaction
        // until the activity is started, which keeps it from committing after the state is saved.
        viewStateJob?.cancel()
        viewStateJob = lifecycleScope.launchWhenStarted {
            supportFragmentManager.beginTransaction()
                .replace(R.id.contentFrame, fragment)
                .commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_login)
        setupToolbar()
        // After recreation the fragment manager restores the current step itself, so only a fresh
        // launch starts at EMAIL.
        if (savedInstanceState == null) {
            setViewState(AuthStep.EMAIL)
        } else {
            // Restored so that later steps, which all need the email, still work after recreation.
            this.email = savedInstanceState.getString(EMAIL_BUNDLE_KEY)
        }
    }

    override fun onAuthSucceeded() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onEmailChecked(email: String, hasPassword: Boolean) {
        this.email = email
        setViewState(if (hasPassword) AuthStep.PASSWORD_OLD else AuthStep.PASSWORD_NEW)

    }

    override fun onForgotPassword(email: String) {
        setViewState(AuthStep.FORGOT_PASSWORD)
    }

    override fun onUseOldPassword() {
        setViewState(AuthStep.PASSWORD_OLD)
    }

    private enum class AuthStep {
        EMAIL,
        PASSWORD_NEW,
        PASSWORD_OLD,
        FORGOT_PASSWORD
    }
}
