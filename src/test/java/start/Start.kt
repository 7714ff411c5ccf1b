/*
 * Builds each activity named by the current intent, idles the main looper, and then takes the next
 * intent from that activity's started queue. The loop goes on only while the current activity
 * finishes and the next intent names a component. The variable shown keeps the last activity that
 * stayed open.
 */
package start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a launcher does (README): fires the manifest's MAIN/LAUNCHER intent, follows the
 * activities it opens, and prints the one on screen with its visible texts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        var intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() takes the first launcher entry even when several exist, unlike single() in
        // RouterActivityTest.
        val launcher = app.packageManager.queryIntentActivities(intent, 0).first().activityInfo
        intent.setClassName(app, launcher.name)
        var shown: Activity? = null
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            if (!activity.isFinishing) shown = activity
            // Peeking follows only the first intent an activity started; if it opened two screens,
            // the second is never built.
            intent = shadowOf(activity).peekNextStartedActivity() ?: break
            // Stops at an activity that stays open, even if it started another one.
            if (intent.component == null || !activity.isFinishing) break
        }
        // Prints a notice instead when every activity in the chain finished.
        val screen = shown ?: return println("No activity stayed on screen")
        println("On screen: ${screen.javaClass.name}")
        texts(screen.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view is skipped together with all of its children.
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
