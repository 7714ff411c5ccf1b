package app.diary

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.AppPreferences.TimeFormatFlag
import di.AppContainer
import navigation.Navigator.INSTANCE as Navigator
import app.overview.OverviewFragment
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Measurement
import com.ixbebex.cardiojournal.core.domain.entities.Medication
import com.ixbebex.cardiojournal.ui.main.MainActivity
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

/**
This [OverviewFragment] shows a list of [Measurement]s and/or [Medication]s.
 */
class MeasurementListFragment : OverviewFragment() {
    private val recyclerView get() = requireView().findViewById<RecyclerView>(R.id.recyclerView)
    private val emptyView get() = requireView().findViewById<View>(R.id.emptyView)
    private val progressBar get() = requireView().findViewById<ProgressBar>(R.id.progressBar)
    private val errorView get() = requireView().findViewById<View>(R.id.errorView)

    /**
     * The action that should be run from the [DiaryAdapter] for a [Measurement]
     */
    private val measurementDeleteAction: (Measurement) -> Unit = {
        Navigator.showMeasurementInfoDialog(
                activity,
                it,
                (activity as MainActivity)::onMeasurementDeleted
        )
    }

    /**
     * The action that should be run from the [DiaryAdapter] for a [Medication]
     */
    private val medicationDeleteAction: (Medication) -> Unit = {
        val medicationRepository = AppContainer.from(this).medicationRepository
        Navigator.showMedicationInfoDialog(
                activity,
                it,
                medicationRepository::deleteMedication
        )
    }

    /**
     * Generate a list of [DiaryItem] by creating a [ArrayList] from
     * [measurements] and [medications].
     *
     * @param measurements A list of [Measurement]s that should be sorted into
     * the list of [DiaryItem]s
     * @param medications Same as [measurements], but the list of [Medication]s
     * @return A list composed of [DiaryItem]s, sorted by time with the newest
     * item first
     */
    private fun buildListItems(measurements: List<Measurement>,
                               medications: List<Medication>): MutableList<DiaryItem> =
            ArrayList<DiaryItem>().apply {
                // Each DiaryItem holds exactly one entry: the measurement or the medication, with
                // the other left null.
                addAll(measurements.map { DiaryItem(it.measurement_time, it, null) })
                addAll(medications.map { DiaryItem(it.time, null, it) })
                // The sort is stable, so entries with equal times keep their insertion order:
                // measurements before medications. Lists of zero or one item need no sort.
                if (size > 1) sortWith(compareByDescending { it.time })
            }

    private fun setupRecyclerView() {
        recyclerView.run {
            layoutManager = LinearLayoutManager(activity)
            // onResume and showData cast this adapter to DiaryAdapter, so they depend on it being
            // set here in onViewCreated.
            adapter = DiaryAdapter(measurementDeleteAction, medicationDeleteAction)
            itemAnimator = DefaultItemAnimator()
        }

    }

    override fun onResume() {
        super.onResume()
        //If the time format has changed, refresh the list to show the difference
        val isCompact = (recyclerView.adapter as DiaryAdapter).isCompact()
        // This requires an attached activity, because the `!!` throws if it is null.
        val is24h = TimeFormatFlag.isTimeFormat24h(activity!!.applicationContext)
        // The adapter's compact flag follows the 24-hour setting, so setCompact is called only
        // when the two differ, such as after the setting changed while this screen was in the
        // background.
        if (isCompact != is24h) {
            (recyclerView.adapter as DiaryAdapter).apply {
                setCompact(is24h)
            }
        }
    }

    //region Fragment
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppContainer.from(this).analytics.run {
            trackScreen(activity as Activity, "ListFragment")
        }
        setupRecyclerView()
    }
    //endregion

    /**
     * Show the given state via making the view that represents the state
     * visible and hiding all other [View]s
     */
    override fun showState(state: LoadState) {
        // Every view is hidden first so that exactly one of them is visible afterwards.
        recyclerView.visibility = View.GONE
        emptyView.visibility = View.GONE
        progressBar.visibility = View.GONE
        errorView.visibility = View.GONE
        (when (state) {
            LoadState.LOADING -> progressBar
            LoadState.EMPTY -> emptyView
            LoadState.CONTENT -> recyclerView
            LoadState.ERROR -> errorView
        }).visibility = View.VISIBLE
    }

    /**
     * Show the given [measurements] and [medications] in the list, or the
     * empty state if there are none.
     */
    override fun showData(measurements: List<Measurement>, medications: List<Medication>) {
        Log.d("MeasurementsList", "Update observable screen")
        val items: MutableList<DiaryItem> = buildListItems(measurements, medications)
        // With no items, the adapter keeps its previous items, but the list stays hidden behind
        // the empty view.
        if (items.isEmpty()) {
            showState(LoadState.EMPTY)
        } else {
            showState(LoadState.CONTENT)
            (recyclerView.adapter as DiaryAdapter).setItems(items)
        }
    }

    companion object
}
