/*
 * Rebuilds an EmailAuthCredential from a Parcel in the SafeParcel format. It reads field headers
 * until the object's end position, keeps the five known fields by id and skips any other field,
 * then passes all five to the constructor.
 */
package auth.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back what EmailAuthCredential.writeToParcel writes, field ids 1 to 5. */
public class EmailAuthCredentialCreator implements Parcelable.Creator<EmailAuthCredential> {
    @Override
    public EmailAuthCredential createFromParcel(Parcel parcel) {
        // Reads the object header and returns the position where this object's fields end.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String email = null, password = null, emailLink = null, tenantId = null;
        boolean forceRefresh = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: email = SafeParcelReader.createString(parcel, header); break;
                case 2: password = SafeParcelReader.createString(parcel, header); break;
                case 3: emailLink = SafeParcelReader.createString(parcel, header); break;
                case 4: tenantId = SafeParcelReader.createString(parcel, header); break;
                case 5: forceRefresh = SafeParcelReader.readBoolean(parcel, header); break;
                // Unknown ids are skipped by their stored size, so a parcel with extra fields
                // still reads; fields that are absent stay null or false.
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Fails when reading did not stop exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EmailAuthCredential(email, password, emailLink, tenantId, forceRefresh);
    }

    @Override
    public EmailAuthCredential[] newArray(int size) {
        return new EmailAuthCredential[size];
    }
}
