package com.ixbebex.cardiojournal.model.infrastructure;

/** The stored records. Deleting hides records until commit() brings the last deleted ones back. */
public interface BpRecordRepository {
    BpRecord getRecord(long id);

    long addRecord(BpRecord record);

    void deleteRecords(long[] ids);

    /** Restores the records of the last delete. */
    void commit();

    void addListener(DataChangeListener listener);

    void removeListener(DataChangeListener listener);
}
