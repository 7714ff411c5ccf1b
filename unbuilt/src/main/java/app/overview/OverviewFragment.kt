package app.overview

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ixbebex.cardiojournal.core.domain.entities.Measurement
import com.ixbebex.cardiojournal.core.domain.entities.Medication
import di.AppContainer
import filter.DayPart
import ui.ViewIds
import app.main.MainController
import app.main.MainFragmentBase

abstract class OverviewFragment : MainFragmentBase() {

    enum class LoadState {
        LOADING, ERROR, CONTENT, EMPTY
    }

    /**
     * Checked before super.onAttach so a host without MainController fails at attach time.
     */
    override fun onAttach(context: Context) {
        if (context !is MainController) {
            throw RuntimeException("Parent activity must implement MainController")
        }
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainController.onOverviewShown()
        // LOADING is shown before loading starts, so the first state callback replaces it.
        setLoadState(LoadState.LOADING)
        loadContent()
    }

    private fun loadContent() {
        compositeSubscription.a(c7.e_2.f(
            measurements(),
            medications(),
            { measurements, medications -> Pair(measurements, medications) }
        ).A(::showContent, ::showError, ::showLoadingIndicator))
    }

    private fun showContent(data: Pair<List<Measurement>, List<Medication>>) {
        showData(data.first, data.second)
    }

    private fun showError(error: Throwable) {
        setLoadState(LoadState.ERROR)
        // error.message can be null, which leaves the text empty.
        requireView().findViewById<TextView>(ViewIds.errorText).text = error.message
        AppContainer.from(this).analytics.logError(error)
    }

    // Completion is shown as an error and the data is loaded again
    private fun showLoadingIndicator() {
        setLoadState(LoadState.ERROR)
        // Each completion starts a new load, so the state goes back through ERROR every time.
        loadContent()
    }

    /**
     * The pair puts the filter first so the destructuring in the filter step reads (times,
     * measurements).
     */
    private fun measurements() = c7.e_2.f(
        AppContainer.from(this).measurementsRepo.observable,
        mainController.timeFilter(), { measurements, timesOfDay -> Pair(timesOfDay, measurements) })
        .D(t7.a_2.a())
        .w(e7.a_2.a())
        .v { (times, measurements) -> measurements.filter { measurement -> matchesFilter(times, measurement.measurement_time) } }
        .v { measurements -> measurements.sortedByDescending { measurement -> measurement.measurement_time } }

    private fun medications() = c7.e_2.f(
        AppContainer.from(this).medicationsRepo.observable,
        mainController.timeFilter(), { medications, timesOfDay -> timesOfDay to medications }
    )
        .D(t7.a_2.a())
        .w(e7.a_2.a())
        .v { (times, medications) -> medications.filter { medications -> matchesFilter(times, medications.time) } }
        .v { medications -> medications.sortedByDescending { medication -> medication.time } }

    /**
     * ALL matches every time; any other filter needs the time's day part to be equal to it.
     */
    private fun matchesFilter(filter: DayPart, time: Long): Boolean = filter == DayPart.ALL || filter == DayPart.fromTime(time)

    /**
     * Subclasses render the given state.
     */
    abstract fun setLoadState(loadState: LoadState)

    abstract fun showData(measurements: List<Measurement>, medications: List<Medication>)
}
