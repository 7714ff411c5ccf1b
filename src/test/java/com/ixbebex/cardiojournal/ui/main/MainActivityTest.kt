/*
 * Tests MainActivity's shell. The bottom bar swaps the fragment in contentFrame, shows or hides
 * the two floating action buttons and the time filter, and sets the toolbar title. The screen also
 * emits the checked part of day, shows onboarding prompts in order, shows a rate dialog once
 * enough time and starts have passed, and opens settings from the menu. Tests sign in first. The
 * shared activity is built lazily on first use and settled by running the main looper for one
 * simulated second, as is each tab switch, so delayed work has run before the checks.
 */
package com.ixbebex.cardiojournal.ui.main

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import app.analytics.AppPreferences
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import app.chat.ChatFragment
import app.diary.MeasurementListFragment
import app.profile.ProfileFragment
import app.reminders.RemindersFragment
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.idle
import com.ixbebex.cardiojournal.signedInAnonymously
import com.ixbebex.cardiojournal.ui.diary.list.AddMeasurementActivity
import com.ixbebex.cardiojournal.ui.diary.list.AddMedicationActivity
import com.ixbebex.cardiojournal.ui.reminders.AddReminderActivity
import com.ixbebex.cardiojournal.ui.settings.SettingsActivity
import info.hoang8f.android.segmented.SegmentedGroup
import model.DayPart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import ui.plots.PressurePulsePlotsFragment
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        signedInAnonymously()
    }

    /**
     * Built on first access within a test, after setUp has signed in, and settled once.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() } }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    /**
     * Returns the class of the fragment now in contentFrame; the !! expects one to be present.
     */
    private fun fragment() = activity.supportFragmentManager.findFragmentById(R.id.contentFrame)!!.javaClass
    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility
    private fun tab(position: Int) {
        activity.findViewById<AHBottomNavigation>(R.id.bottomNavigation).setCurrentItem(position)
        settle()
    }
    /**
     * Clicks the view and returns the class name of the activity it started, taken from the
     * shadow's queue of started intents.
     */
    private fun clickFab(id: Int) = activity.findViewById<View>(id).performClick().let { shadowOf(activity).nextStartedActivity.component!!.className }

    @Test
    fun tabsSwapFragmentsAndFabs() {
        // At start the screen shows the measurement list and no progress view, and the two buttons
        // open the measurement and medication screens.
        assertEquals(MeasurementListFragment::class.java, fragment())
        assertEquals(View.GONE, visibility(R.id.progress))
        assertEquals(AddMeasurementActivity::class.java.name, clickFab(R.id.fabBp))
        assertEquals(AddMedicationActivity::class.java.name, clickFab(R.id.fabMedication))
        // The plots, chat and profile tabs hide both add buttons.
        for ((position, cls) in listOf(1 to PressurePulsePlotsFragment::class.java, 2 to ChatFragment::class.java, 4 to ProfileFragment::class.java)) {
            tab(position)
            assertEquals(cls, fragment())
            assertEquals(listOf(View.GONE, View.GONE), listOf(visibility(R.id.fabBp), visibility(R.id.fabMedication)))
        }
        // The reminders tab keeps only fabBp, which now opens AddReminderActivity, and hides the
        // time filter.
        tab(3)
        assertEquals(RemindersFragment::class.java, fragment())
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(visibility(R.id.fabBp), visibility(R.id.fabMedication)))
        assertEquals(AddReminderActivity::class.java.name, clickFab(R.id.fabBp))
        assertEquals(View.GONE, visibility(R.id.timeFilter))
    }

    @Test
    fun toolbarShowsTheTabTitle() {
        val title = { activity.findViewById<Toolbar>(R.id.toolbar).title.toString() }
        assertEquals(activity.getString(R.string.title_list), title())
        tab(3)
        assertEquals(activity.getString(R.string.title_reminders), title())
    }

    @Test
    fun recreationShowsTheTabTheBarShows() {
        // Uses its own controller so that recreate() can be called. Tab 4 must come back with the
        // profile fragment, a hidden fabBp and the profile title.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<AHBottomNavigation>(R.id.bottomNavigation).setCurrentItem(4)
        settle()
        val recreated = controller.recreate().get()
        settle()
        assertEquals(ProfileFragment::class.java, recreated.supportFragmentManager.findFragmentById(R.id.contentFrame)!!.javaClass)
        assertEquals(View.GONE, recreated.findViewById<View>(R.id.fabBp).visibility)
        assertEquals(recreated.getString(R.string.title_profile), recreated.findViewById<Toolbar>(R.id.toolbar).title.toString())
    }

    @Test
    fun timeFilterEmitsTheCheckedPartOfDay() {
        val seen = ArrayList<DayPart>()
        activity.timeFilterStream.subscribe { seen.add(it) }
        activity.findViewById<SegmentedGroup>(R.id.timeFilter).check(R.id.buttonEvening)
        // ALL is seen before any segment is checked, then EVENING; distinct() drops repeated
        // emissions.
        assertEquals(listOf(DayPart.ALL, DayPart.EVENING), seen.distinct())
    }

    /**
     * Collects tap-target prompt views by walking the view tree depth-first.
     */
    private fun prompts(view: View): List<MaterialTapTargetPrompt.PromptView> = when (view) {
        is MaterialTapTargetPrompt.PromptView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { prompts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun onboardingPromptsShowPillsFirstThenBp() {
        val shown = { prompts(activity.window.decorView).map { it.promptOptions.primaryText.toString() } }
        assertEquals(listOf(activity.getString(R.string.onboarding_pills_title)), shown())
        val back = { event: Int -> KeyEvent(event, KeyEvent.KEYCODE_BACK) }
        // A back key press, down then up, dismisses the pills prompt. After that the pills flag is
        // stored and the BP prompt shows.
        prompts(activity.window.decorView).single().apply { dispatchKeyEventPreIme(back(KeyEvent.ACTION_DOWN)); dispatchKeyEventPreIme(back(KeyEvent.ACTION_UP)) }
        settle()
        assertTrue(AppPreferences.PillsPromptFlag.wasPillsPromptShown(activity))
        assertEquals(listOf(activity.getString(R.string.onboarding_bp_title)), shown())
    }

    @Test
    fun ratePromptShowsAfterFifteenDaysAndTenStarts() {
        val dialogs = { org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>() }
        // Nine starts with a recent install date show no AlertDialog.
        repeat(9) { Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy() }
        assertEquals(0, dialogs().size)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("rate_prompt", 0)
        // Moves install_date in the rate_prompt preferences 16 days back, past the fifteen-day
        // mark; the tenth start then shows one AlertDialog.
        prefs.edit().putLong("install_date", prefs.getLong("install_date", 0) - Duration.ofDays(16).toMillis()).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(1, dialogs().size)
    }

    @Test
    fun settingsMenuOpensSettings() {
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_settings))
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
