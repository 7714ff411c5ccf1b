/*
 * Turns the app's user actions and failures into named Firebase Analytics events. Apart from
 * trackScreen, which sets the current screen directly, each method goes through log(), which packs
 * its parameters into a Bundle. Each event therefore becomes one logEvent call carrying zero or
 * one parameter.
 */
package app.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** The app's analytics events, sent to Firebase Analytics. */
class Analytics(context: Context) {
    private val firebase = FirebaseAnalytics.getInstance(context)

    /**
     * Every parameter is stored as a string through toString(), so trackBuduButton(true) sends
     * installed = "true" and logImported(3) sends count = "3"; numbers and booleans are never sent
     * as their own Bundle types.
     */
    private fun log(name: String, vararg params: Pair<String, Any>) = firebase.logEvent(name, Bundle().apply {
        params.forEach { (key, value) -> putString(key, value.toString()) }
    })

    fun trackScreen(activity: Activity, screenName: String) = firebase.setCurrentScreen(activity, screenName, null)

    /**
     * A throwable with no message is logged under its class name, so a bare IllegalStateException
     * gives message = "java.lang.IllegalStateException".
     */
    fun logError(error: Throwable) = logError(error.message ?: error.javaClass.name)

    fun logError(message: String) = log("error", "message" to message)

    fun logEvent(name: String) = log(name)

    fun logFailure(message: String) = log("failure", "message" to message)

    fun trackBuduButton(installed: Boolean) = log("budu_button", "installed" to installed)

    fun logImported(count: Int) = log("legacy_imported", "count" to count)

    fun logSkipLoginClick() = log("skip_login_click")

    fun logEmailLoginClick() = log("email_login_click")

    fun logVoiceInputStarted() = log("voice_input_started")

    fun logMeasurementUpdated() = log("measurement_updated")

    fun logMeasurementAdded() = log("measurement_added")

    fun logSpeechSuccess() = log("speech_success")

    fun logSpeechError() = log("speech_error")

    fun logReminderAdded() = log("reminder_added")

    fun sendReportGeneratedEvent() = log("report_generated")
}
