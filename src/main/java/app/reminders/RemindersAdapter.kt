/*
 * Shows reminders in a RecyclerView and passes row actions back through the two callbacks.
 * setItems replaces the whole list and redraws every row. Each bind formats the reminder's hour
 * and minute in the device's 12- or 24-hour style and wires the switch and the remove button to
 * that row's reminder.
 */
package app.reminders

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Reminder
import java.util.Calendar

/** Reminder rows: the time, the text, an enable switch and a remove button. */
class RemindersAdapter(
    private val onToggled: (Reminder, Boolean) -> Unit,
    private val onRemoved: (Reminder) -> Unit
) : RecyclerView.Adapter<RemindersAdapter.Holder>() {
    private var items: List<Reminder> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setItems(list: List<Reminder>) {
        items = list
        // With no per-item diff, every visible row is rebound, even when only one item changed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_reminder, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val reminder = items[position]
        val view = holder.itemView
        // Only hour and minute are set on today's calendar; the date part is never shown.
        val time = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, reminder.hour)
            set(Calendar.MINUTE, reminder.minute)
        }
        view.findViewById<TextView>(R.id.reminderTime).text = DateFormat.getTimeFormat(view.context).format(time.time)
        view.findViewById<TextView>(R.id.reminderText).text = reminder.description
        view.findViewById<SwitchCompat>(R.id.reminderSwitch).apply {
            // The old listener is removed before isChecked is set, so rebinding a recycled row
            // doesn't report the previous reminder's switch state as a user toggle.
            setOnCheckedChangeListener(null)
            isChecked = reminder.enabled
            setOnCheckedChangeListener { _, checked -> onToggled(reminder, checked) }
        }
        view.findViewById<ImageButton>(R.id.reminderRemove).setOnClickListener { onRemoved(reminder) }
    }
}
