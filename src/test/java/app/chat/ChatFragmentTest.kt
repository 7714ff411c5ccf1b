/*
 * Robolectric tests of the chat tab of MainActivity. They check which consultation section a
 * remote-config flag shows. They also check what the BuduAction buttons start, depending on
 * whether the package is installed and whether a store can handle the download link. Each test
 * signs in anonymously first, and the remote-config defaults are cleared afterwards.
 */
package app.chat

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.signedInAnonymously
import com.ixbebex.cardiojournal.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatFragmentTest {
    @Before
    fun setUp() {
        signedInAnonymously()
    }

    @After
    fun noFlags() {
        // Clears the defaults set in a test, so the flag does not carry over into the next one.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(emptyMap())
    }

    /**
     * Tab index 2 of the bottom navigation is the chat tab. Idling the main looper for a second
     * lets posted work and the fragment switch finish before any views are read.
     */
    private fun chat(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<AHBottomNavigation>(R.id.bottomNavigation).setCurrentItem(2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    /**
     * Returns the data Uri of the next started activity, or null when the click started none.
     */
    private fun clickOpens(activity: MainActivity, id: Int): Uri? {
        activity.findViewById<View>(id).performClick()
        return shadowOf(activity).nextStartedActivity?.data
    }

    @Test
    fun remoteFlagPicksTheSection() {
        // Without the flag, the old consultations section is shown.
        assertEquals(View.VISIBLE, chat().findViewById<View>(R.id.oldConsultations).visibility)
        // The flag is set as a default and a fresh activity is built, so the flag is read anew.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("isBuduPageEnabled" to true))
        val activity = chat()
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.consultations, R.id.oldConsultations).map { activity.findViewById<View>(it).visibility })
    }

    @Test
    fun buttonsOpenThePartnerAppOrItsDownloadLink() {
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        var activity = chat()
        assertEquals(activity.getString(R.string.budu_download_button), activity.findViewById<Button>(R.id.buduButton).text.toString())
        // With nothing able to open the download link, the click starts no activity.
        assertNull(clickOpens(activity, R.id.buduButton))
        // Registers a fake store activity for the view intent, so the same click now starts it
        // with the download link.
        packageManager.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(BuduAction.Budu.download())), ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "store"; name = "Store"; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "store" } } })
        assertEquals(BuduAction.Budu.download(), clickOpens(activity, R.id.buduButton).toString())

        // Once the package counts as installed, a new activity labels the button to open it. The
        // first button's link is then BuduAction.First.open().
        packageManager.installPackage(PackageInfo().apply { packageName = BuduAction.PACKAGE })
        activity = chat()
        assertEquals(activity.getString(R.string.budu_open_button), activity.findViewById<Button>(R.id.buduButton).text.toString())
        assertEquals(BuduAction.First.open(), clickOpens(activity, R.id.firstButton).toString())
    }
}
