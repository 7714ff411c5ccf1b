/*
 * Reads a PlayGamesAuthCredential back from a parcel. Field 1 becomes the player ID and every
 * other field number is skipped.
 */
package auth.credentials;

import android.os.Parcel;
import android.os.Parcelable;

public final class PlayGamesCredentialCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a2.ParcelReader.readObjectHeader(parcel);
        String playerId = null;
        while (parcel.dataPosition() < end) {
            int header = a2.ParcelReader.readHeader(parcel);
            if (a2.ParcelReader.getFieldId(header) != 1) {
                a2.ParcelReader.skipField(parcel, header);
            } else {
                playerId = a2.ParcelReader.readString(parcel, header);
            }
        }
        a2.ParcelReader.ensureAtEnd(parcel, end);
        // If field 1 was absent, playerId is still null and the constructor throws.
        return new PlayGamesAuthCredential(playerId);
    }

    @Override
    public final Object[] newArray(int i) {
        return new PlayGamesAuthCredential[i];
    }
}
