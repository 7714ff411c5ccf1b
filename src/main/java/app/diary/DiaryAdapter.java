/*
 * Feeds a RecyclerView with diary entries, each carrying either a measurement or a medication, and
 * picks a row layout and holder for each entry. getItemViewType chooses the type from whichever
 * field is set, and onCreateViewHolder inflates the matching layout. onBindViewHolder uses the
 * neighbouring entries to work out whether the row opens or closes a calendar day, then passes
 * both flags and the compact flag to the holder. The click callbacks and the background drawable
 * map are created once here and handed to every holder it builds, so all measurement rows share
 * one map. setItems and setCompact both refresh every row.
 */
package app.diary;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.core.domain.entities.Measurement;
import com.ixbebex.cardiojournal.core.domain.entities.Medication;

import kotlin.Unit;

import model.RangeLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dates.DateUtils;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class DiaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Function1<Measurement, Unit> measurementClickCallback;
    private final Function1<Medication, Unit> medicationClickCallback;
    /**
     * Replaced wholesale by setItems, which stores the caller's list itself, so day grouping
     * depends entirely on the order the caller supplies.
     */
    private List<DiaryItem> items;
    /**
     * Passed by reference to every MeasurementViewHolder and keyed by range level; holders look
     * for a ready background here before building a new gradient.
     */
    private final HashMap<RangeLevel, Drawable> backgroundDrawables;

    private boolean compact;

    public DiaryAdapter(Function1<? super Measurement, Unit> onMeasurementClickCallback, Function1<? super Medication, Unit> onMedicationClickCallback) {
        Intrinsics.checkNotNullParameter(onMeasurementClickCallback, "onMeasurementClickCallback");
        Intrinsics.checkNotNullParameter(onMedicationClickCallback, "onMedicationClickCallback");
        this.measurementClickCallback = (Function1<Measurement, Unit>) onMeasurementClickCallback;
        this.medicationClickCallback = (Function1<Medication, Unit>) onMedicationClickCallback;
        items = new ArrayList<>();
        backgroundDrawables = new HashMap<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // View type 0 is a measurement, 1 is a medication
    @Override public int getItemViewType(int i) {
        // A measurement wins when an item holds both, so such an item is drawn as a measurement;
        // an item holding neither throws instead of producing a row.
        if (!(items.get(i).getMeasurement() != null)) {
            if (items.get(i).getMedication() != null) {
                return 1;
            }
            throw new RuntimeException("Empty diary item");
        }
        return 0;
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        boolean isLastOfDay;
        boolean isFirstOfDay;
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        DiaryItem diaryItem = items.get(i);
        // Day boundaries come only from adjacent items: with entries at 09:00 and 21:00 on one day
        // and 08:00 the next, row 0 opens the day, row 1 closes it and row 2 opens a new one; the
        // final row always closes its day and row 0 always opens one.
        if (i + 1 < items.size()) {
            long time = diaryItem.getTime();
            DiaryItem nextItem = items.get(i + 1);
            isLastOfDay = DateUtils.isDifferentDay(time, nextItem.getTime());
        } else {
            isLastOfDay = true;
        }
        if (i > 0) {
            isFirstOfDay = DateUtils.isDifferentDay(diaryItem.getTime(), items.get(i - 1).getTime());
        } else {
            isFirstOfDay = true;
        }

        switch (viewHolder.getItemViewType()) {
            case 0:
                MeasurementViewHolder measurementViewHolder = (MeasurementViewHolder) viewHolder;
                Measurement measurement = diaryItem.getMeasurement();
                Intrinsics.checkNotNull(measurement);
                measurementViewHolder.bind(measurement, isLastOfDay, isFirstOfDay, this.compact);
                return;
            case 1:
                MedicationViewHolder medicationViewHolder = (MedicationViewHolder) viewHolder;
                Medication medication = diaryItem.getMedication();
                Intrinsics.checkNotNull(medication);
                medicationViewHolder.bind(medication, isLastOfDay, isFirstOfDay, this.compact);
                return;
            default:
                throw new RuntimeException("Empty diary item");
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view;
        switch (i) {
            case 0: {
                // attachToRoot is false because RecyclerView attaches the row itself; the parent
                // is still passed so the layout's own size parameters are applied.
                view = inflater.inflate(R.layout.item_measurement, viewGroup, false);
                return new MeasurementViewHolder(view, this.measurementClickCallback, this.backgroundDrawables);
            }
            case 1: {
                view = inflater.inflate(R.layout.item_medication, viewGroup, false);
                return new MedicationViewHolder(view, this.medicationClickCallback);
            }
            default:
                throw new RuntimeException("Empty diary item");
        }
    }

    public final boolean isCompact() {
        return this.compact;
    }

    public final void setItems(@NonNull List<DiaryItem> list) {
        Intrinsics.checkNotNullParameter(list, "items");
        this.items = list;
        notifyDataSetChanged();
    }

    public final void setCompact(boolean compact) {
        this.compact = compact;
        // Every row is rebound, since switching compact mode changes the time text of every row.
        notifyDataSetChanged();
    }
}
