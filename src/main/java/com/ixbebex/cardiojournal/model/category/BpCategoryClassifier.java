package com.ixbebex.cardiojournal.model.category;

import com.ixbebex.cardiojournal.model.infrastructure.BpRecord;

/** The category of a record takes the worse of its systolic and diastolic values (mmHg). */
public final class BpCategoryClassifier {
    private BpCategoryClassifier() {
    }

    public static BpCategory classify(BpRecord record) {
        int s = record.systolic;
        int d = record.diastolic;
        if (s >= 160 || d >= 100) return BpCategory.HYPERTENSION2;
        if (s >= 140 || d >= 90) return BpCategory.HYPERTENSION1;
        if (s >= 130 || d >= 85) return BpCategory.HIGH_NORMAL;
        if (s < 90 || d < 60) return BpCategory.LOW;
        return BpCategory.NORMAL;
    }
}
