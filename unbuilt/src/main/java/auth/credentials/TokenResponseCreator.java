/*
 * Reads four tagged fields from a parcel: strings at 1, 2 and 4, and a long at 3. Any other field
 * number is skipped, and the reads must end exactly at the object's end offset. The values go to a
 * com.google.firebase.auth.a_2 constructor.
 */
package auth.credentials;

import android.os.Parcel;
import android.os.Parcelable;

public final class TokenResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a2.ParcelReader.readObjectHeader(parcel);
        String firstString = null;
        String secondString = null;
        String lastString = null;
        // Stays 0 if field 3 is absent; missing strings likewise stay null.
        long longValue = 0;
        while (parcel.dataPosition() < end) {
            int header = a2.ParcelReader.readHeader(parcel);
            switch (a2.ParcelReader.getFieldId(header)) {
                case 1:
                    firstString = a2.ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    secondString = a2.ParcelReader.readString(parcel, header);
                    break;
                case 3:
                    longValue = a2.ParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    lastString = a2.ParcelReader.readString(parcel, header);
                    break;
                default:
                    a2.ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        a2.ParcelReader.ensureAtEnd(parcel, end);
        // The long is passed third, between the second string and the last, following the
        // constructor's parameter order rather than the field numbers (1, 2, 3, 4 map to arguments
        // 1, 2, 3, 4 only because field 4 is a string placed last).
        return new com.google.firebase.auth.a_2(firstString, secondString, longValue, lastString);
    }

    @Override
    public final Object[] newArray(int i) {
        return new com.google.firebase.auth.a_2[i];
    }
}
