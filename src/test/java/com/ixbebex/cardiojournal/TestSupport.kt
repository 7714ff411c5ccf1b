package com.ixbebex.cardiojournal

import android.os.Looper
import app.analytics.AuthRepository
import com.afollestad.materialdialogs.MaterialDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs what the main thread has queued (stand-in callbacks, Rx on the main thread, fragment commits). */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Sign-in state lives in this process beyond one test: each test starts signed out. */
fun signedOut() {
    AuthRepository.INSTANCE.signOut()
    idle()
}

/** Signs in anonymously the way the app does, so that the repositories follow. */
fun signedInAnonymously(): String {
    AuthRepository.INSTANCE.deleteAccount({}, {})
    idle()
    return AuthRepository.INSTANCE.currentUser!!.uid
}

fun latestDialog(): MaterialDialog = ShadowDialog.getLatestDialog() as MaterialDialog
