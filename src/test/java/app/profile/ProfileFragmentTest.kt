/*
 * Robolectric tests of the profile tab of MainActivity for an anonymous user, an email user and
 * the spreadsheet export. They follow clicks through to the clipboard, toasts, started activities
 * and sign-out dialogs. The export test reads the written .xls file back with jxl to check its
 * rows.
 */
package app.profile

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.analytics.AppPreferences
import app.analytics.AuthRepository
import com.afollestad.materialdialogs.DialogAction
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Measurement
import com.ixbebex.cardiojournal.idle
import com.ixbebex.cardiojournal.latestDialog
import com.ixbebex.cardiojournal.signedInAnonymously
import com.ixbebex.cardiojournal.signedOut
import com.ixbebex.cardiojournal.ui.FormActivity
import com.ixbebex.cardiojournal.ui.main.MainActivity
import com.ixbebex.cardiojournal.ui.profile.AuthActivity
import di.AppContainer
import jxl.Workbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Tab index 4 of the bottom navigation is the profile tab; idling for a second lets the tab
     * switch settle.
     */
    private fun profile(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<AHBottomNavigation>(R.id.bottomNavigation).setCurrentItem(4)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun anonymousProfileCopiesTheUidSignsInAndWarnsBeforeSigningOut() {
        val uid = signedInAnonymously()
        // A stored last measurement lets the test see that confirming sign-out clears it.
        AppPreferences.LastMeasurementStore.setLastMeasurement(app, Measurement(arm = 1))
        val activity = profile()
        assertEquals(listOf(app.getString(R.string.auth_anon_title), uid), listOf(text(activity, R.id.profileTitle), text(activity, R.id.uidText)))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.signInButton).visibility)
        // Tapping the uid copies it to the clipboard and confirms with a toast.
        activity.findViewById<View>(R.id.uidText).performClick()
        assertEquals(uid, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals(app.getString(R.string.uid_was_copied), ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.signInButton).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // Sign-in starts AuthActivity for a result with request code 42.
        assertEquals(listOf(AuthActivity::class.java.name, 42), listOf(request.intent.component!!.className, request.requestCode))
        activity.findViewById<View>(R.id.formButton).performClick()
        assertEquals(FormActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // For an anonymous user, sign-out first asks for confirmation, so the user stays signed in
        // until the positive button is pressed.
        activity.findViewById<View>(R.id.signOutButton).performClick()
        assertTrue(AuthRepository.INSTANCE.isSignedIn)
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick()
        assertFalse(AuthRepository.INSTANCE.isSignedIn)
        // After the confirmed sign-out, the last measurement is cleared, the tutorial flag reads
        // as shown and the activity finishes.
        assertEquals(null, AppPreferences.LastMeasurementStore.getLastMeasurement(app))
        assertTrue(AppPreferences.TutorialFlag.wasTutorialShown(app))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emailUserSeesTheAddressAndSignsOutAtOnce() {
        signedOut()
        // Creates an email account with no-op callbacks; idle lets the sign-in finish before the
        // tab is opened.
        AuthRepository.INSTANCE.createAccount("profile@example.com", "secret1", {}, {})
        idle()
        val activity = profile()
        // The title shows the account's email, and the sign-in button is hidden.
        assertEquals("profile@example.com", text(activity, R.id.profileTitle))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.signInButton).visibility)
        // Unlike the anonymous case, no dialog is shown: one click signs the user out.
        activity.findViewById<View>(R.id.signOutButton).performClick()
        assertFalse(AuthRepository.INSTANCE.isSignedIn)
    }

    @Test
    fun exportWritesTheMeasurementsNewestFirstAndSharesTheFile() {
        signedInAnonymously()
        val repository = AppContainer.get(app).measurementRepository
        // The older measurement is saved first, and timestamps are in milliseconds. The newer
        // one's fifth argument, true, shows as "+" in the sheet, and the default shows as "-".
        repository.saveMeasurement(Measurement(120, 80, 70, 1_600_000_000_000, comment = "older"))
        repository.saveMeasurement(Measurement(140, 90, 75, 1_700_000_000_000, true, "newer"))
        val activity = profile()
        activity.findViewById<View>(R.id.exportButton).performClick()
        idle()
        // The export ends by starting a share chooser.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // single fails the test unless exactly one .xls file is in the app's files directory.
        val file = File(app.filesDir, app.filesDir.list()!!.single { it.endsWith(".xls") })
        val sheet = Workbook.getWorkbook(file).getSheet(0)
        // Data rows start at row 3 of the first sheet, newest first. Each row holds the three
        // constructor numbers, the comment and the +/- column.
        assertEquals(listOf(listOf("140", "90", "75", "newer", "+"), listOf("120", "80", "70", "older", "-")),
            (3..4).map { row -> (0..4).map { sheet.getCell(it, row).contents } })
    }
}
