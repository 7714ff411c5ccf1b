package com.ixbebex.cardiojournal.model.category;

/** Blood-pressure categories of the older screens. */
public enum BpCategory {
    LOW, NORMAL, HIGH_NORMAL, HYPERTENSION1, HYPERTENSION2
}
