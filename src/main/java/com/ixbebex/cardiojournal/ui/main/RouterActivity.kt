/*
 * Chooses the launch destination and finishes right away, so this activity never stays on the back
 * stack. Signed-in users go to the main screen, with their uid set as the Crashlytics user id.
 * Other users get the first-time login screen when online, plus the tutorial if it was never
 * shown, or only a toast when offline.
 */
package com.ixbebex.cardiojournal.ui.main

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import com.ixbebex.cardiojournal.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.analytics.AppPreferences as AppStorage
import app.analytics.AuthRepository.INSTANCE as AuthRepository
import com.ixbebex.cardiojournal.core.device.DeviceInfo
import navigation.Navigator.INSTANCE as Navigator

class RouterActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigateOnLaunch()
        finish()
    }

    private fun navigateOnLaunch() {
        when (AuthRepository.isSignedIn()) {
            true -> {
                Navigator.openMainScreen(this)
                AuthRepository.currentUser?.let { user ->
                    FirebaseCrashlytics.getInstance().setUserId(user.uid)
                }
            }
            false -> {
                // open login screen
                if (DeviceInfo.isOnline(this)) {
                    Navigator.openFirstTimeLoginScreen(this)
                    // open tutorial once if needed
                    if (!AppStorage.TutorialFlag.wasTutorialShown(this))
                        // It is started after the login screen, so the tutorial sits on top and
                        // login appears once the tutorial closes.
                        Navigator.openTutorialScreen(this)
                } else {
                    Toast.makeText(this, R.string.no_network_connection_login_message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
