package auth.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

/**
 * Parcelable without any fields.
 */

public class VoidResult extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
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
     * Package-private, so outside code obtains instances through create() or CREATOR.
     */
    VoidResult() {
    }

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel dest, int flags) {
        // Even with no fields, the begin and finish pair is written so the object reads back as
        // empty.
        int r = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(dest);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(dest, r);
    }
}
