/*
 * Hosts the five-tab main screen. A bottom navigation bar chooses which fragment fills the content
 * frame, sets the toolbar title and reconfigures the two floating action buttons. A segmented
 * control publishes the chosen part of the day to fragments through timeFilterStream. onCreate
 * builds the navigation, the onboarding prompts and the filter, and onPostCreate then shows the
 * fragment and buttons for the current tab, so a fresh launch and a recreated activity both end up
 * with matching content. onResume shows the pills prompt and then chains the bp prompt after it,
 * while onStart runs a one-time legacy import for signed-in users and the rate prompt.
 */
package com.ixbebex.cardiojournal.ui.main

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.google.android.gms.tasks.Task
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixbebex.cardiojournal.R
import app.analytics.AppPreferences as AppStorage
import app.analytics.AuthRepository.INSTANCE as AuthRepository
import base.BaseActivity
import app.chat.ChatFragment
import app.diary.MeasurementListFragment
import app.main.MainController
import app.main.MainFragmentBase
import app.profile.ProfileFragment
import app.reminders.RemindersFragment
import com.ixbebex.cardiojournal.core.domain.entities.Measurement
import com.ixbebex.cardiojournal.core.legacy.importLegacyData
import com.ixbebex.cardiojournal.core.rate.RatePrompt
import com.ixbebex.cardiojournal.core.rate.Store
import model.DayPart as TimesOfDay
import com.ixbebex.cardiojournal.core.ui.ViewAnimations
import com.ixbebex.cardiojournal.core.ui.app
import navigation.Navigator.INSTANCE as Navigator
import ui.plots.PressurePulsePlotsFragment
import info.hoang8f.android.segmented.SegmentedGroup
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.launch
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

class MainActivity : BaseActivity(), MainController {

    companion object {

    }

    /**
     * BehaviorSubject keeps the last value, so a subscriber that attaches after setupTimeFilter's
     * initial check(buttonAll) still gets the current part of the day.
     */
    private val timeFilter = BehaviorSubject.create<TimesOfDay>()
    /**
     * hide() exposes only the Observable side, so subscribers can read the filter but cannot push
     * values into it.
     */
    override val timeFilterStream: Observable<TimesOfDay> get() = timeFilter.hide()

    override fun showTimeFilter() {
        findViewById<SegmentedGroup>(R.id.timeFilter).visibility = View.VISIBLE
    }

    override fun hideTimeFilter() {
        findViewById<SegmentedGroup>(R.id.timeFilter).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setupBottomNavigation()
        setupOnboardingPrompts()
        setupTimeFilter()

        // Tab 0 is forced only on a first creation; on recreation the selection is left alone so
        // the restored tab is the one shown in onPostCreate.
        if (savedInstanceState == null) {
            findViewById<AHBottomNavigation>(R.id.bottomNavigation).currentItem = 0
        }

        // The progress overlay shown here stays up until onRemoteConfigFetched hides it.
        loadRemoteConfig()
    }

    /** Runs after onRestoreInstanceState, where the navigation view restores its item on recreation. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val currentItem = findViewById<AHBottomNavigation>(R.id.bottomNavigation).currentItem

        showFragmentForTab(currentItem)
        updateFabsForTab(currentItem)
    }

    /**
     * These indices follow the order in which setupBottomNavigation adds the items, not the order
     * in which it declares them: for example, tab 3 gives RemindersFragment with title_reminders.
     * An index outside 0..4 returns early and leaves the current fragment and title as they are.
     */
    private fun showFragmentForTab(tab: Int) {
        val fragment: MainFragmentBase
        val title: Int

        when (tab) {
            0 -> {
                fragment = MeasurementListFragment()
                title = R.string.title_list
            }
            1 -> {
                fragment = PressurePulsePlotsFragment()
                title = R.string.title_plots
            }
            2 -> {
                fragment = ChatFragment()
                title = R.string.title_chat
            }
            3 -> {
                fragment = RemindersFragment()
                title = R.string.title_reminders
            }
            4 -> {
                fragment = ProfileFragment()
                title = R.string.title_profile
            }
            else -> return
        }

        replaceFragment(fragment, title)
    }

    private fun setupTimeFilter() {
        // Any checked id not listed below maps to ALL, including buttonAll and the -1 a RadioGroup
        // reports when its check is cleared.
        findViewById<SegmentedGroup>(R.id.timeFilter).setOnCheckedChangeListener { radioGroup, i ->
            timeFilter.onNext(
                when (i) {
                    R.id.buttonAfternoon -> TimesOfDay.AFTERNOON
                    R.id.buttonEvening -> TimesOfDay.EVENING
                    R.id.buttonMorning -> TimesOfDay.MORNING
                    R.id.buttonNight -> TimesOfDay.NIGHT
                    else -> TimesOfDay.ALL
                }
            )
        }
        // This runs after the listener is attached, so ALL is emitted and kept for later subscribers.
        findViewById<SegmentedGroup>(R.id.timeFilter).check(R.id.buttonAll)
    }

    /**
     * Runs ViewAnimations.hide on both buttons; updateFabsForTab calls this after it has set the
     * buttons' icon and visibility.
     */
    private fun hideFabs() {

        // bp fab button
        val bp = findViewById<FloatingActionButton>(R.id.fabBp)
        ViewAnimations.hide(bp)

        // medication fab button
        val medication = findViewById<FloatingActionButton>(R.id.fabMedication)
        ViewAnimations.hide(medication)
    }

    /**
     * Only the bp button's animation gets onEnd, so the callback runs once, tied to that button
     * rather than to the medication button.
     */
    private fun showFabs(onEnd: () -> Unit) {
        val bp = findViewById<FloatingActionButton>(R.id.fabBp)
        ViewAnimations.show(bp, onEnd = onEnd)
        val medication = findViewById<FloatingActionButton>(R.id.fabMedication)
        ViewAnimations.show(medication)
    }

    private fun loadRemoteConfig() {
        findViewById<FrameLayout>(R.id.progress).visibility = View.VISIBLE
        FirebaseRemoteConfig.getInstance()
            .fetchAndActivate()
            .addOnCompleteListener(this::onRemoteConfigFetched)
    }

    /**
     * The task result is ignored: the overlay is hidden whether the fetch succeeded or failed,
     * because the complete listener fires in both cases. lifecycleScope runs the block on the main
     * thread.
     */
    private fun onRemoteConfigFetched(task: Task<Boolean>) {
        lifecycleScope.launch {
            findViewById<FrameLayout>(R.id.progress).visibility = View.GONE
        }
    }

    /** sets up the bottom navigation view */
    private fun setupBottomNavigation() {
        // Create items
        val listItem = AHBottomNavigationItem(R.string.title_list, R.drawable.ic_list, R.color.colorAccent)
        val plotsItem = AHBottomNavigationItem(R.string.title_plots, R.drawable.ic_plots, R.color.colorPrimaryDark)
        val chatItem = AHBottomNavigationItem(R.string.title_chat, R.drawable.ic_chat, R.color.colorPrimaryDark)
        val profileItem = AHBottomNavigationItem(R.string.title_profile, R.drawable.ic_person, R.color.colorPrimary)
        val remindersItem = AHBottomNavigationItem(R.string.title_reminders, R.drawable.ic_reminders, R.color.colorAccent)

        // Add items
        findViewById<AHBottomNavigation>(R.id.bottomNavigation).addItem(listItem)
        findViewById<AHBottomNavigation>(R.id.bottomNavigation).addItem(plotsItem)
        findViewById<AHBottomNavigation>(R.id.bottomNavigation).addItem(chatItem)
        // The add order fixes the tab indices: list 0, plots 1, chat 2, reminders 3 and profile 4.
        // showFragmentForTab and updateFabsForTab both rely on this order.
        findViewById<AHBottomNavigation>(R.id.bottomNavigation).addItem(remindersItem)
        findViewById<AHBottomNavigation>(R.id.bottomNavigation).addItem(profileItem)

        findViewById<AHBottomNavigation>(R.id.bottomNavigation).isBehaviorTranslationEnabled = false

        // The fragment and buttons change only when position differs from currentItem, so
        // re-tapping the active tab does nothing. Returning true accepts the selection either way.
        findViewById<AHBottomNavigation>(R.id.bottomNavigation).setOnTabSelectedListener { position: Int, wasSelected: Boolean ->
            if (findViewById<AHBottomNavigation>(R.id.bottomNavigation).currentItem != position) {
                // update info whether user ever clicked on specific tab
                AppStorage.TabsClickedFlags.markTabClicked(this, position)

                showFragmentForTab(position)
                updateFabsForTab(position)
            }
            true
        }
        // update titles visibility depending on whether user clicked on all of them at least once
        findViewById<AHBottomNavigation>(R.id.bottomNavigation).titleState = when (AppStorage.TabsClickedFlags.allTabsClicked(this)) {
            true -> AHBottomNavigation.TitleState.SHOW_WHEN_ACTIVE
            false -> AHBottomNavigation.TitleState.ALWAYS_SHOW
        }

        findViewById<AHBottomNavigation>(R.id.bottomNavigation).accentColor = resources.getColor(R.color.colorAccent)
    }

    /**
     * Tab 0 gets the heart icon and both buttons, wired to add a measurement or a medication. Tab
     * 3 gets the plus icon on the bp button only, wired to add a reminder. Tabs 1, 2 and 4 lose
     * both buttons. Any other position leaves the buttons untouched.
     */
    private fun updateFabsForTab(position: Int) {
        when (position) {
            0 -> { // MeasurementListFragment
                // bp fab button
                val bp = findViewById<FloatingActionButton>(R.id.fabBp)
                bp.setImageResource(R.drawable.ic_heart)
                bp.visibility = View.VISIBLE
                // medication fab button
                val medication = findViewById<FloatingActionButton>(R.id.fabMedication)
                medication.visibility = View.VISIBLE
                hideFabs()
                findViewById<FloatingActionButton>(R.id.fabBp).setOnClickListener { onHeartFabClick(it) }
                findViewById<FloatingActionButton>(R.id.fabMedication).setOnClickListener { onPillFabClick(it) }
            }
            1, 2, 4 -> { // PressurePulsePlotsFragment, ChatFragment, ProfileFragment
                // The listeners are cleared before the animation starts, so a tap during it does
                // nothing. The buttons become GONE only when the bp button's show animation ends.
                findViewById<FloatingActionButton>(R.id.fabMedication).setOnClickListener(null)
                findViewById<FloatingActionButton>(R.id.fabBp).setOnClickListener(null)
                showFabs {
                   findViewById<FloatingActionButton>(R.id.fabBp).visibility = View.GONE
                   findViewById<FloatingActionButton>(R.id.fabMedication).visibility = View.GONE
                }
            }
            3 -> { // RemindersFragment
                // bp fab button
                val bp = findViewById<FloatingActionButton>(R.id.fabBp)
                bp.setImageResource(R.drawable.ic_plus)
                bp.visibility = View.VISIBLE
                // medication fab button
                val medication = findViewById<FloatingActionButton>(R.id.fabMedication)
                medication.visibility = View.GONE
                hideFabs()
                findViewById<FloatingActionButton>(R.id.fabBp).setOnClickListener { onReminderFabClick(it) }
                findViewById<FloatingActionButton>(R.id.fabMedication).setOnClickListener(null)
            }
            else -> {

            }
        }
    }

    /**
     * commit() only schedules the transaction, so the new fragment attaches on a later main-thread
     * pass while the title changes at once.
     */
    private fun replaceFragment(fragment: Fragment, toolbarTitle: Int) {

        val transaction = supportFragmentManager.beginTransaction()

        transaction.setCustomAnimations(R.animator.flashin, R.animator.flashout)
        transaction.replace(R.id.contentFrame, fragment)
        transaction.commit()
        supportActionBar?.setTitle(toolbarTitle)
    }

    /**
     * The measurement is deleted right away rather than after the snackbar closes. Undo re-saves
     * the same Measurement object, and the snackbar's colours are forced to a white background
     * with black text and an accent-coloured action.
     */
    fun onMeasurementDeleted(measurement: Measurement) {
        app.measurementRepository.deleteMeasurement(measurement)
        val snackbar = Snackbar.make(findViewById<FrameLayout>(R.id.contentFrame), R.string.measurement_was_deleted_message, Snackbar.LENGTH_LONG)
        snackbar.setAction(R.string.undo_action) { onUndoDelete(measurement) }
        snackbar.setActionTextColor(resources.getColor(R.color.colorAccent))
        snackbar.view.setBackgroundColor(resources.getColor(R.color.white))
        val tv = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        tv.setTextColor(resources.getColor(R.color.black))
        snackbar.show()
    }

    /**
     * Undo hands the measurement back to saveMeasurement; it relies on the repository's save to
     * restore it.
     */
    private fun onUndoDelete(measurement: Measurement) {
        app.measurementRepository.saveMeasurement(measurement)
    }

    private fun onReminderFabClick(view: View) {
        Navigator.openAddReminderScreen(this)
    }

    private fun onHeartFabClick(view: View) {
        Navigator.openAddMeasurementScreen(this, null)
    }

    private fun onPillFabClick(view: View) {
        Navigator.openAddMedicationScreen(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Settings opens its screen but still falls through to super, so the base class decides the
     * returned value for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_settings) {
            Navigator.openSettingsScreen(this)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the builders are created here; onResume and onPillsPromptStateChanged decide when
     * show() is called on them.
     */
    private fun setupOnboardingPrompts() {
        bpPrompt = MaterialTapTargetPrompt.Builder(this)
            .setTarget(findViewById<FloatingActionButton>(R.id.fabBp))
            .setPrimaryText(getString(R.string.onboarding_bp_title))
            .setSecondaryText(getString(R.string.onboarding_bp_subtitle))
            .setCaptureTouchEventOutsidePrompt(true)
            .setBackgroundColour(resources.getColor(R.color.colorAccentLight))
            .setPromptStateChangeListener(this::onBpPromptStateChanged)

        pillsPrompt = MaterialTapTargetPrompt.Builder(this)
            .setTarget(findViewById<FloatingActionButton>(R.id.fabMedication))
            .setPrimaryText(getString(R.string.onboarding_pills_title))
            .setSecondaryText(getString(R.string.onboarding_pills_subtitle))
            .setCaptureTouchEventOutsidePrompt(true)
            .setBackgroundColour(resources.getColor(R.color.colorMedicineLight))
            .setPromptStateChangeListener(this::onPillsPromptStateChanged)
    }

    /**
     * Both are assigned in setupOnboardingPrompts during onCreate, which must run before onResume
     * or the prompt callbacks touch them.
     */
    private lateinit var bpPrompt: MaterialTapTargetPrompt.Builder
    private lateinit var pillsPrompt: MaterialTapTargetPrompt.Builder

    /**
     * The pills prompt takes priority. On a first run it is shown, and dismissing or finishing it
     * shows the bp prompt through onPillsPromptStateChanged. Once the pills flag is stored, later
     * resumes show only the bp prompt, until its own flag is set.
     */
    override fun onResume() {
        super.onResume()
        if (!AppStorage.PillsPromptFlag.wasPillsPromptShown(this)) {
            pillsPrompt.show()
        } else if (!AppStorage.PillsBpFlag.isPillsBpShown(this)) {
            bpPrompt.show()
        }
    }

    private fun onBpPromptStateChanged(prompt: MaterialTapTargetPrompt, state: Int) {
        // Both dismissing and finishing count as having seen the prompt, so the bp flag is set in
        // either case.
        if (state == MaterialTapTargetPrompt.STATE_DISMISSED || state == MaterialTapTargetPrompt.STATE_FINISHED) {
            AppStorage.PillsBpFlag.setPillsBpShown(this, true)
        }
    }

    private fun onPillsPromptStateChanged(prompt: MaterialTapTargetPrompt, state: Int) {
        if (state == MaterialTapTargetPrompt.STATE_DISMISSED || state == MaterialTapTargetPrompt.STATE_FINISHED) {
            // The bp prompt is shown here without checking its flag, so it always follows the
            // pills prompt in the same session.
            bpPrompt.show()
            AppStorage.PillsPromptFlag.setPillsPromptShown(this, true)
        }
    }


    override fun onStart() {
        super.onStart()

        // The import runs only for a signed-in user on the first start. The first-start flag is
        // cleared before importLegacyData, so later starts skip this block, and the legacy flag is
        // set only after the import returns.
        if (AuthRepository.isSignedIn()) {
            if (AppStorage.FirstStartFlag.isFirstStart(this)) {
                AppStorage.FirstStartFlag.setFirstStart(this, false)
                if (!AppStorage.LegacyDataFlag.wasLegacyDataLoaded(this)) {
                    importLegacyData(this)
                    AppStorage.LegacyDataFlag.setLegacyDataLoaded(this, true)
                }
            }
        }

        // This runs on every start, whether or not the user is signed in; the rate prompt's own
        // thresholds are configured here before show() and check().
        RatePrompt.with(this)
            .setInstallDays(15)
            .setLaunchTimes(10)
            .setRemindInterval(2)
            .setCancelable(true)
            .setShowTitle(true)
            .setStore(Store.GOOGLEPLAY)
            .show()

        RatePrompt.check(this)
    }
}
