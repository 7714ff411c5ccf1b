package com.ixbebex.cardiojournal

import android.os.Looper
import app.analytics.AuthRepository
import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs what the main thread has queued (stand-in callbacks, Rx on the main thread, fragment commits). */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Background schedulers run in place, so that idle() sees all that they hand to the main thread. */
private fun synchronousRx() {
    RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
    RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
}

/** Sign-in state lives in this process beyond one test: each test starts signed out. */
fun signedOut() {
    synchronousRx()
    AuthRepository.INSTANCE.signOut()
    idle()
}

/** Signs in anonymously the way the app does, so that the repositories follow. */
fun signedInAnonymously(): String {
    synchronousRx()
    AuthRepository.INSTANCE.deleteAccount({}, {})
    idle()
    return AuthRepository.INSTANCE.currentUser!!.uid
}

fun latestDialog(): MaterialDialog = ShadowDialog.getLatestDialog() as MaterialDialog
