package com.ixbebex.cardiojournal.model.infrastructure;

/** Told when the stored records change. */
public interface DataChangeListener {
    void onDataChanged();
}
