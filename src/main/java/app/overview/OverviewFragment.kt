/*
 * Builds an abstract overview screen that shows measurements and medications filtered by the
 * host's current time-of-day filter. Each list combines a repository stream with
 * mainController.timeFilter(), keeps the items whose time matches, and sorts them by time, largest
 * first. The two lists are then combined, and subclasses render the result through showState and
 * showData. The subscription goes into compositeSubscription, so it ends with the view.
 */
package app.overview

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ixbebex.cardiojournal.core.domain.entities.Measurement
import com.ixbebex.cardiojournal.core.domain.entities.Medication
import di.AppContainer
import model.DayPart
import ui.ViewIds
import app.main.MainController
import app.main.MainFragmentBase
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Subclasses decide how each LoadState and the loaded lists are drawn. This class only drives the
 * loading, error and data flow.
 */
abstract class OverviewFragment : MainFragmentBase() {

    enum class LoadState {
        LOADING, ERROR, CONTENT, EMPTY
    }

    override fun onAttach(context: Context) {
        // The check runs before super.onAttach, so attaching to a host that is not a
        // MainController fails at once.
        if (context !is MainController) {
            throw RuntimeException("Parent activity must implement MainController")
        }
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainController.onOverviewShown()
        showState(LoadState.LOADING)
        loadContent()
    }

    private fun loadContent() {
        // combineLatest emits nothing until both lists have produced a value, so the LOADING state
        // stays until then. After that, every change to either list or to the filter re-renders
        // both.
        compositeSubscription.add(Observable.combineLatest(
            measurements(),
            medications(),
            { measurements, medications -> Pair(measurements, medications) }
        ).subscribe(::showContent, ::showError, ::showLoadingIndicator))
    }

    private fun showContent(data: Pair<List<Measurement>, List<Medication>>) {
        showData(data.first, data.second)
    }

    private fun showError(error: Throwable) {
        showState(LoadState.ERROR)
        requireView().findViewById<TextView>(ViewIds.errorText).text = error.message
        AppContainer.from(this).analytics.logError(error)
    }

    // Completion is shown as an error and the data is loaded again
    private fun showLoadingIndicator() {
        showState(LoadState.ERROR)
        loadContent()
    }

    private fun measurements() = Observable.combineLatest(
        AppContainer.from(this).measurementRepository.observeMeasurements(),
        mainController.timeFilter(), { measurements, timesOfDay -> Pair(timesOfDay, measurements) })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .map { (times, measurements) -> measurements.filter { measurement -> matchesFilter(times, measurement.measurement_time) } }
        .map { measurements -> measurements.sortedByDescending { measurement -> measurement.measurement_time } }

    private fun medications() = Observable.combineLatest(
        AppContainer.from(this).medicationRepository.observeMedications(),
        mainController.timeFilter(), { medications, timesOfDay -> timesOfDay to medications }
    )
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .map { (times, medications) -> medications.filter { medications -> matchesFilter(times, medications.time) } }
        .map { medications -> medications.sortedByDescending { medication -> medication.time } }

    /**
     * DayPart.ALL matches every time. Any other part matches only when DayPart.fromTime maps the
     * timestamp to that same part.
     */
    private fun matchesFilter(filter: DayPart, time: Long): Boolean = filter == DayPart.ALL || filter == DayPart.fromTime(time)

    abstract fun showState(loadState: LoadState)

    abstract fun showData(measurements: List<Measurement>, medications: List<Medication>)
}
