/*
 * Reads field 1 and field 2 from a parcel as two strings and skips any other field number. It
 * checks that the reads end exactly at the object's end offset, then returns the strings in a
 * StringPair.
 */
package auth.credentials;

import android.os.Parcel;
import android.os.Parcelable;

public final class FederatedCredentialCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the offset just past this object; the loop reads tagged fields until it reaches
        // end.
        int end = a2.ParcelReader.readObjectHeader(parcel);
        String providerId = null;
        String token = null;
        while (parcel.dataPosition() < end) {
            int header = a2.ParcelReader.readHeader(parcel);
            switch (a2.ParcelReader.getFieldId(header)) {
                case 1:
                    providerId = a2.ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    token = a2.ParcelReader.readString(parcel, header);
                    break;
                default:
                    a2.ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        a2.ParcelReader.ensureAtEnd(parcel, end);
        // A field missing from the parcel arrives here as null.
        return new StringPair(providerId, token);
    }

    @Override
    public final Object[] newArray(int i) {
        return new StringPair[i];
    }
}
