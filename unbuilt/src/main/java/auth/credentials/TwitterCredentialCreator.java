/*
 * Reads a TwitterAuthCredential back from a parcel. Field 1 becomes the token, field 2 the secret,
 * and every other field number is skipped. The reads must end exactly at the object's end offset.
 */
package auth.credentials;

import android.os.Parcel;
import android.os.Parcelable;

public final class TwitterCredentialCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a2.ParcelReader.readObjectHeader(parcel);
        String token = null;
        String secret = null;
        while (parcel.dataPosition() < end) {
            int header = a2.ParcelReader.readHeader(parcel);
            switch (a2.ParcelReader.getFieldId(header)) {
                case 1:
                    token = a2.ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    secret = a2.ParcelReader.readString(parcel, header);
                    break;
                default:
                    a2.ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        a2.ParcelReader.ensureAtEnd(parcel, end);
        // If either field was absent, it is still null here and the constructor throws.
        return new TwitterAuthCredential(token, secret);
    }

    @Override
    public final Object[] newArray(int i) {
        return new TwitterAuthCredential[i];
    }
}
