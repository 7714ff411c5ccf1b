/*
 * Shows the user's reminders as a list ordered by time of day and lets each row be switched on or
 * off or removed. onViewCreated builds the RecyclerView with a RemindersAdapter bound to two
 * callbacks before subscribing to the repository's reminder stream. Each emission is sorted and
 * either handed to the adapter or replaced by the empty layout. The subscription's Disposable is
 * kept in the base class's compositeSubscription.
 */
package app.reminders

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import di.AppContainer
import app.analytics.ReminderNotifier
import app.main.MainFragmentBase
import ui.ViewIds
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Reminder
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers as IoSchedulers

class RemindersFragment : MainFragmentBase() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = inflater.inflate(R.layout.fragment_reminders_list, container, false)

  /**
   * Sets the enabled flag on the reminder in place, saves it, and then resets the reminders
   * through ReminderNotifier to match the new state.
   */
  private val onReminderToggled: (Reminder, Boolean) -> Unit = { reminder, checked ->
    reminder.enabled = checked
    AppContainer.from(this).reminderRepository.saveReminder(reminder)
    ReminderNotifier.resetReminders(requireActivity())
  }

  /**
   * Only deletes from the repository; unlike a toggle, it does not reset the reminders through
   * ReminderNotifier.
   */
  private val onReminderRemoved: (Reminder) -> Unit = { reminder ->
    AppContainer.from(this).reminderRepository.deleteReminder(reminder)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    mainController.refresh()
    AppContainer.from(this).analytics.trackScreen(requireActivity(), "RemindersFragment")

    // Must come before subscribing, because updateList casts the list's adapter to
    // RemindersAdapter.
    setupRecyclerView()

    compositeSubscription.add(subscribeReminders())
  }

  /**
   * Work is subscribed on the computation scheduler; sorting and list updates run on the main
   * thread, and errors go to onLoadError.
   */
  private fun subscribeReminders(): Disposable {
    return AppContainer.from(this).reminderRepository.observeReminders()
      .subscribeOn(IoSchedulers.computation())
      .observeOn(MainScheduler.mainThread())
      .map(::sortByTime)
      .subscribe(::onRemindersLoaded, ::onLoadError)
  }

  /**
   * Orders by hour and then by minute, so 9:30, 7:45 and 9:05 become 7:45, 9:05, 9:30; sortedWith
   * is stable, so equal times keep their incoming order.
   */
  private fun sortByTime(reminders: List<Reminder>): List<Reminder> =
    reminders.sortedWith(
      compareBy(
        { it.hour },
        { it.minute }
      )
    )

  private fun onRemindersLoaded(items: List<Reminder>) {
    updateList(items)
  }

  private fun onLoadError(error: Throwable) {
    // Only logs a warning; the list keeps whatever it showed before.
    Log.w("RemindersList", "loadPost:onCancelled", error)
  }

  private fun setupRecyclerView() {
    val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.remindersList)
    recyclerView.layoutManager = LinearLayoutManager(requireActivity())
    recyclerView.adapter = RemindersAdapter(
      onToggled = onReminderToggled,
      onRemoved = onReminderRemoved
    )
    recyclerView.itemAnimator = DefaultItemAnimator()
    // The divider follows the layout manager's orientation, which is vertical by default.
    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
    recyclerView.addItemDecoration(
      DividerItemDecoration(
        requireActivity(),
        layoutManager.orientation
      )
    )
  }

  private fun updateList(list: List<Reminder>) {
    // An empty list only swaps visibility; the adapter keeps its old items hidden.
    if (list.isEmpty()) {
      requireView().findViewById<RecyclerView>(ViewIds.remindersList).visibility = View.GONE
      requireView().findViewById<LinearLayout>(ViewIds.emptyRemindersLayout).visibility = View.VISIBLE
    } else {
      requireView().findViewById<RecyclerView>(ViewIds.remindersList).visibility = View.VISIBLE
      requireView().findViewById<LinearLayout>(ViewIds.emptyRemindersLayout).visibility = View.GONE

      val adapter =
        requireView().findViewById<RecyclerView>(ViewIds.remindersList).adapter as RemindersAdapter
      adapter.setItems(list)
    }
  }
}
