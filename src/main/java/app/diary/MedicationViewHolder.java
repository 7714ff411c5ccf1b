/*
 * Fills one medication row with its name, comment, a date and time label, the day divider and
 * header, and a click handler that passes the bound medication to the adapter's callback. bind
 * runs bindTimes and then bindTexts, and must run again on every reuse, since each call overwrites
 * the previous item's text and listener. Time labels follow the same rules as measurement rows:
 * today, yesterday or a short date, then either a clock time or, in compact mode, a part of the
 * day.
 */
package app.diary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.core.domain.entities.Medication;

import kotlin.Unit;

import model.DayPart;

import java.util.Calendar;

import dates.DateUtils;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import ui.ViewIds;

public final class MedicationViewHolder extends RecyclerView.ViewHolder {

    /**
     * Supplied by the adapter and shared by every medication row it creates.
     */
    private final Function1<Medication, Unit> callback;

    public final void bind(@NonNull Medication medication, boolean isLastOfDay, boolean isFirstOfDay, boolean compact) {
        Intrinsics.checkNotNullParameter(medication, "medication");
        bindTimes(medication, compact);
        bindTexts(medication);
        ((LinearLayout) this.itemView.findViewById(ViewIds.itemLayout)).setOnClickListener(view -> handleItemClick(this, medication, view));
        // The divider appears only below the last entry of a day, and the date header only above
        // the first.
        this.itemView.findViewById(ViewIds.divider).setVisibility(isLastOfDay ? View.VISIBLE : View.GONE);
        ((FrameLayout) this.itemView.findViewById(ViewIds.dateHeader)).setVisibility(isFirstOfDay ? View.VISIBLE : View.GONE);
    }

    public MedicationViewHolder(@NonNull View view, @NonNull Function1<? super Medication, Unit> onItemClickCallback) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(onItemClickCallback, "onItemClickCallback");
        this.callback = (Function1<Medication, Unit>) onItemClickCallback;
    }

    /**
     * The clicked view is ignored; the medication captured at bind time is passed on, so a
     * recycled row reports its current item.
     */
    private static final void handleItemClick(MedicationViewHolder medicationViewHolder, Medication medication, View view) {
        medicationViewHolder.callback.invoke(medication);
    }

    @SuppressLint("SetTextI18n")
    private final void bindTexts(Medication medication) {
        ((TextView) this.itemView.findViewById(ViewIds.comment)).setText(medication.getComment());
        ((TextView) this.itemView.findViewById(ViewIds.name)).setText(medication.getName());
    }

    private final void bindTimes(Medication medication, boolean compact) {
        String timeText = null;
        Context context = this.itemView.getContext();
        Calendar calendar = Calendar.getInstance();
        // Uses the medication's own time, not the DiaryItem time that the adapter groups by.
        calendar.setTimeInMillis(medication.getTime());
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // The same clock time one day earlier. Today and yesterday are taken at bind time, so a
        // row bound before midnight keeps its label until it is bound again.
        yesterday.add(Calendar.DATE, -1);
        // Days are compared by calendar day: an entry from 23:50 the previous day shows as
        // yesterday even just after midnight, and anything older shows the short date.
        String dateText = DateUtils.isEqualDay(calendar, today) ? context.getString(R.string.today) : DateUtils.isEqualDay(calendar, yesterday) ? context.getString(R.string.yesterday) : DateUtils.formatShortDate(context, calendar.getTimeInMillis());
        // In compact mode only the part of the day is shown instead of the exact time
        if (compact) {
            switch (DayPart.Companion.fromTime(calendar.getTimeInMillis())) {
                case MORNING:
                    timeText = context.getString(R.string.in_morning);
                    break;
                case AFTERNOON:
                    timeText = context.getString(R.string.in_afternoon);
                    break;
                case EVENING:
                    timeText = context.getString(R.string.in_evening);
                    break;
            }
            // timeText starts as null and the switch has no night case, so any other day part ends
            // up with the night label.
            if (timeText == null) {
                timeText = context.getString(R.string.at_night);
            }
        } else {
            // The clock format follows the device's 12- or 24-hour setting.
            timeText = DateFormat.getTimeFormat(context).format(calendar.getTime());
        }
        ((TextView) this.itemView.findViewById(ViewIds.date)).setText(dateText);
        ((TextView) this.itemView.findViewById(ViewIds.time)).setText(timeText);
    }
}
