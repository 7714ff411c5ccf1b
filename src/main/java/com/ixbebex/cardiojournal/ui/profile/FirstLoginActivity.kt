package com.ixbebex.cardiojournal.ui.profile

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import app.analytics.AuthRepository.INSTANCE as AuthRepository
import base.BaseActivity
import di.AppContainer
import ui.ViewIds
import com.ixbebex.cardiojournal.core.device.DeviceInfo
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.managers.ErrorCode
import navigation.Navigator.INSTANCE as AppNavigator

class FirstLoginActivity : BaseActivity() {

    companion object {
        private const val REQUEST_CODE = 42
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_login)
        bindButtons()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The user stays on this screen when the email login is cancelled or the result carries
        // another request code.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            AppNavigator.openRouterScreen(this)
            finish()
        }
    }

    private fun bindButtons() {
        findViewById<AppCompatButton>(ViewIds.skipLoginButton).setOnClickListener {
            AppContainer.get(this).analytics.logSkipLoginClick()
            // Offline, no request is made. ERROR_NETWORK is logged and the no-network dialog is
            // shown instead.
            if (DeviceInfo.isOnline(this)) {
                // The progress dialog is dismissed in both the success and failure callbacks, so
                // each path must keep its dismiss call.
                val dialog = showProgressDialog()
                // Skipping login calls deleteAccount. Only its success callback sets RESULT_OK and
                // opens the main screen.
                AuthRepository.deleteAccount({
                    dialog.dismiss()
                    setResult(Activity.RESULT_OK)
                    AppNavigator.openMainScreen(this)
                }, {
                    // The error code's name is logged before the user sees its message.
                    AppContainer.get(this).analytics.logError(it.name)
                    dialog.dismiss()
                    showErrorDialog(it)
                })
            } else {
                AppContainer.get(this).analytics.logError(ErrorCode.ERROR_NETWORK.name)
                showNoNetworkDialog()
            }
        }

        findViewById<AppCompatButton>(ViewIds.emailLoginButton).setOnClickListener {
            AppContainer.get(this).analytics.logEmailLoginClick()
            if (DeviceInfo.isOnline(this)) {
                // Opened for a result with REQUEST_CODE, so a successful login returns through
                // onActivityResult to the router screen.
                AppNavigator.openEmailLoginScreen(this, REQUEST_CODE)
            } else {
                AppContainer.get(this).analytics.logError(ErrorCode.ERROR_NETWORK.name)
                showNoNetworkDialog()
            }
        }
    }

    private fun showErrorDialog(errorCode: ErrorCode) {
        MaterialDialog.Builder(this).title(R.string.error_message).content(errorCode.messageRes())
            .cancelable(false)
            .negativeText(R.string.cancel_button)
            .onNegative { dialog, dialogAction -> this.dismissErrorDialog(dialog, dialogAction) }
            .show()
    }

    private fun dismissErrorDialog(materialDialog: MaterialDialog, dialogAction: DialogAction) {
        materialDialog.dismiss()
    }

    private fun showProgressDialog(): MaterialDialog {
        return MaterialDialog.Builder(this).title(R.string.first_enter_progress_title)
            .content(R.string.first_enter_progress_message)
            .progress(true, 0)
            .cancelable(false)
            .show()
    }

    private fun showNoNetworkDialog() {
        MaterialDialog.Builder(this)
            .negativeText(R.string.ok)
            .onNegative { dialog, dialogAction -> this.dismissNoNetworkDialog(dialog, dialogAction) }
            .title(R.string.no_network_connection_title)
            .content(R.string.no_network_connection_login_message)
            .show()
    }

    private fun dismissNoNetworkDialog(materialDialog: MaterialDialog, dialogAction: DialogAction) {
        materialDialog.dismiss()
    }
}
