/*
 * Pairs a timestamp with either a measurement or a medication as one diary row, with value
 * equality over all three fields. The adapter uses the time for day grouping and the non-null
 * payload for the row type; both payloads may be null here, and the adapter throws when such an
 * item is shown.
 */
package app.diary;

import com.ixbebex.cardiojournal.core.domain.entities.Measurement;
import com.ixbebex.cardiojournal.core.domain.entities.Medication;

import kotlin.jvm.internal.Intrinsics;

public final class DiaryItem {

    private final long time;
    private final Measurement measurement;
    private final Medication medication;

    public DiaryItem(long time, Measurement measurement, Medication medication) {
        this.time = time;
        this.measurement = measurement;
        this.medication = medication;
    }

    public final Measurement getMeasurement() {
        return this.measurement;
    }

    public final Medication getMedication() {
        return this.medication;
    }

    public final long getTime() {
        return this.time;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DiaryItem)) {
            return false;
        }
        DiaryItem diaryItem = (DiaryItem) other;
        return this.time == diaryItem.time && Intrinsics.areEqual(this.measurement, diaryItem.measurement) && Intrinsics.areEqual(this.medication, diaryItem.medication);
    }

    public int hashCode() {
        // Uses the usual 31-multiplier scheme, (hash(time) * 31 + hash(measurement)) * 31 +
        // hash(medication), counting a null payload as 0 so it agrees with equals.
        int hash = ((Long.hashCode(this.time) * 31) + (this.measurement == null ? 0 : this.measurement.hashCode())) * 31;
        Medication medication = this.medication;
        return hash + (medication != null ? medication.hashCode() : 0);
    }

    public String toString() {
        return "DiaryItem(time=" + this.time + ", measurement=" + this.measurement + ", medication=" + this.medication + ')';
    }
}
