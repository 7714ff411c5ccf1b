/*
 * Builds the content URI for the blood-pressure records from the provider's authority and path.
 */
package com.ixbebex.cardiojournal.model.database;

import android.net.Uri;

/** Where BpContentProvider serves the records. */
public final class BpContract {
    public static final Uri CONTENT_URI = Uri.parse("content://" + BpContentProvider.AUTHORITY + "/" + BpContentProvider.BP_PATH);

    private BpContract() {
    }
}
