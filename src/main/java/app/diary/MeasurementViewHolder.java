/*
 * Fills one measurement row: the three readings, a heart background tinted by the reading's range
 * level, a date and time label, the comment and arrhythmia icons, the day divider and header, and
 * a click handler. bind must run on every reuse of the holder because each step overwrites what
 * the previous item set. The background map comes from the adapter and is shared with other
 * holders, and a click invokes the callback with the measurement most recently bound.
 */
package app.diary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.core.domain.entities.Measurement;

import kotlin.Unit;

import model.RangeLevel;

import java.util.Calendar;
import java.util.HashMap;

import measurements.MeasurementUtils;

import dates.DateUtils;

import kotlin.jvm.functions.Function1;


import model.DayPart;

import kotlin.jvm.internal.Intrinsics;

import ui.ViewIds;

public final class MeasurementViewHolder extends RecyclerView.ViewHolder {

    private final Function1<Measurement, Unit> measurementCallback;
    private final HashMap<RangeLevel, Drawable> backgroundDrawables;
    /**
     * Same view as itemView; only bindBackground reads its context.
     */
    private View view;

    public MeasurementViewHolder(View view, Function1<? super Measurement, Unit> measurementCallback, HashMap<RangeLevel, Drawable> backgroundDrawables) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(measurementCallback, "onItemClickCallback");
        Intrinsics.checkNotNullParameter(backgroundDrawables, "backgroundDrawablesMap");
        this.view = view;
        this.measurementCallback = (Function1<Measurement, Unit>) measurementCallback;
        this.backgroundDrawables = backgroundDrawables;
    }

    /**
     * The clicked view is ignored; only the holder's callback and the measurement captured at bind
     * time matter, so a recycled row reports its current item.
     */
    private static final void handleItemClick(MeasurementViewHolder measurementViewHolder, Measurement measurement, View view) {
        measurementViewHolder.measurementCallback.invoke(measurement);
    }

    public final void bind(Measurement measurement, boolean isLastOfDay, boolean isFirstOfDay, boolean compact) {
        Intrinsics.checkNotNullParameter(measurement, "measurement");
        bindValues(measurement);
        bindBackground(measurement);
        bindTimes(measurement, compact);
        ((AppCompatImageView) this.itemView.findViewById(ViewIds.commentIcon)).setVisibility(kotlin.text.StringsKt.isBlank(measurement.getComment()) ? View.INVISIBLE : View.VISIBLE);
        ((AppCompatImageView) this.itemView.findViewById(ViewIds.arrhythmiaIcon)).setVisibility(measurement.getArrhythmia() ? View.VISIBLE : View.INVISIBLE);
        ((AppCompatImageView) this.itemView.findViewById(ViewIds.noArrhythmiaIcon)).setVisibility(measurement.getArrhythmia() ? View.INVISIBLE : View.VISIBLE);
        ((LinearLayout) this.itemView.findViewById(ViewIds.itemLayout)).setOnClickListener(clicked -> handleItemClick(this, measurement, clicked));
        // GONE removes the divider's space, unlike the INVISIBLE icons above, which keep their
        // slots so the row layout does not shift from item to item.
        this.itemView.findViewById(ViewIds.divider).setVisibility(isLastOfDay ? View.VISIBLE : View.GONE);
        ((FrameLayout) this.itemView.findViewById(ViewIds.dateHeader)).setVisibility(isFirstOfDay ? View.VISIBLE : View.GONE);
    }

    private final void bindBackground(Measurement measurement) {
        Drawable drawable;
        RangeLevel rangeLevel = MeasurementUtils.getRangeLevel(measurement);
        FrameLayout layout = (FrameLayout) this.itemView.findViewById(ViewIds.heartBackground);
        // A drawable stored for this range level is reused as it is; otherwise a new gradient is
        // built for this row.
        if (this.backgroundDrawables.containsKey(rangeLevel)) {
            drawable = this.backgroundDrawables.get(rangeLevel);
        } else {
            // mutate() gives this row its own drawable state, so setting colours leaves other
            // drawables loaded from the same resource unchanged; the cast below requires the
            // resource to be a gradient.
            Drawable heartGradient = ContextCompat.getDrawable(this.itemView.getContext(), R.drawable.heart_gradient).mutate();
            GradientDrawable gradientDrawable = (GradientDrawable) heartGradient;
            Context context = this.view.getContext();
            // The level colour at alpha 100 of 255 (about 39%) fades to opaque white.
            gradientDrawable.setColors(new int[]{ColorUtils.setAlphaComponent(MeasurementUtils.getColor(measurement, context), 100), Color.WHITE});
            drawable = gradientDrawable;
        }
        layout.setBackground(drawable);
    }

    private final void bindTimes(Measurement measurement, boolean compact) {
        String timeText;
        Context context = this.itemView.getContext();
        Calendar calendar = Calendar.getInstance();
        // Uses the measurement's own time, not the DiaryItem time that the adapter groups by.
        calendar.setTimeInMillis(measurement.getMeasurement_time());
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // One day back from now. Labels are fixed at bind time until the row is rebound.
        yesterday.add(Calendar.DATE, -1);
        // Days are compared by calendar day, so a reading taken at 23:50 the previous day shows as
        // yesterday even a few minutes after midnight; anything older gets the short date format.
        String dateText = DateUtils.isEqualDay(calendar, today) ? context.getString(R.string.today) : DateUtils.isEqualDay(calendar, yesterday) ? context.getString(R.string.yesterday) : DateUtils.formatShortDate(context, calendar.getTimeInMillis());
        // In compact mode only the part of the day is shown instead of the exact time
        if (compact) {
            DayPart dayPart = DayPart.Companion.fromTime(calendar.getTimeInMillis());
            // Any day part other than morning, afternoon or evening falls through to the night
            // label.
            if (dayPart != DayPart.MORNING) {
                if (dayPart != DayPart.AFTERNOON) {
                    if (dayPart != DayPart.EVENING) {
                        timeText = context.getString(R.string.at_night);
                    } else {
                        timeText = context.getString(R.string.in_evening);
                    }
                } else {
                    timeText = context.getString(R.string.in_afternoon);
                }
            } else {
                timeText = context.getString(R.string.in_morning);
            }
        } else {
            // The clock format follows the device's 12- or 24-hour setting.
            timeText = DateFormat.getTimeFormat(context).format(calendar.getTime());
        }
        ((TextView) this.itemView.findViewById(ViewIds.date)).setText(dateText);
        ((TextView) this.itemView.findViewById(ViewIds.time)).setText(timeText);
    }

    /**
     * Readings are shown as plain numbers, with no units or formatting.
     */
    private final void bindValues(Measurement measurement) {
        ((TextView) this.itemView.findViewById(ViewIds.systolic)).setText(String.valueOf(measurement.getSystolic()));
        ((TextView) this.itemView.findViewById(ViewIds.diastolic)).setText(String.valueOf(measurement.getDiastolic()));
        ((TextView) this.itemView.findViewById(ViewIds.pulse)).setText(String.valueOf(measurement.getPulse()));
    }
}
