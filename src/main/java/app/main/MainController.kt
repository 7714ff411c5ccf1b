package app.main

import io.reactivex.Observable
import model.DayPart

/** What the main screen offers its tab fragments: the time-of-day filter and its visibility. */
interface MainController {
    val timeFilterStream: Observable<DayPart>

    fun showTimeFilter()

    fun hideTimeFilter()

    fun timeFilter(): Observable<DayPart> = timeFilterStream

    /** The list and plots tabs filter by time of day. */
    fun onOverviewShown() = showTimeFilter()

    fun onChatShown() = hideTimeFilter()

    /** Reminders and profile show no filter. */
    fun refresh() = hideTimeFilter()
}
