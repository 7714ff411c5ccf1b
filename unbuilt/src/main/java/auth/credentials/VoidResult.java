/*
 * Parcelable that carries no data. writeToParcel writes an object header and finishes it straight
 * away, so the parcel holds an empty object.
 */
package auth.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

/**
 * Parcelable without any fields.
 */

public class VoidResult extends a2.SafeParcelableBase {
    @RecentlyNonNull
    public static final Parcelable.Creator<VoidResult> CREATOR = new VoidResultCreator();

    /**
     * Creates a new instance.
     */
    @RecentlyNonNull
    public static VoidResult create() {
        return new VoidResult();
    }

    /**
     * Package-private; code outside the package gets instances through create.
     */
    VoidResult() {
    }

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel dest, int flags) {
        int r = a2.ParcelWriter.beginObject(dest);
        a2.ParcelWriter.finishObject(dest, r);
    }
}
