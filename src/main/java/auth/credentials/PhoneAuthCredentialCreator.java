/*
 * Rebuilds a PhoneAuthCredential from a safe parcel written by its writeToParcel. It reads tagged
 * fields up to the object's end offset, maps numbers 1 to 7 onto the same seven fields and skips
 * any other number. It then passes all seven values to the constructor, so the shape check also
 * applies to parcelled data. Fields absent from the parcel stay null or false.
 */
package auth.credentials;

import android.os.Parcel;
import android.os.Parcelable;

public final class PhoneAuthCredentialCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the offset just past this object, taken from its header; the loop below stops
        // there.
        int end = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        String verificationId = null;
        String smsCode = null;
        String sessionInfo = null;
        String phoneNumber = null;
        String enrollmentId = null;
        boolean proofFlag = false;
        boolean smsCodeSent = false;
        while (parcel.dataPosition() < end) {
            // Each header packs a field number and a size; getFieldId extracts the number that
            // selects the case.
            int header = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(parcel);
            switch (com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(header)) {
                case 1:
                    verificationId = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    smsCode = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    proofFlag = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    sessionInfo = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    smsCodeSent = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    phoneNumber = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    enrollmentId = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, header);
                    break;
                // An unknown field number is skipped using its size, so a parcel with extra fields
                // can still be read.
                default:
                    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if the reads did not land exactly on end.
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        // If the parcel lacks the fields of every shape, the constructor throws
        // IllegalArgumentException here.
        return new PhoneAuthCredential(verificationId, smsCode, proofFlag, sessionInfo, smsCodeSent, phoneNumber, enrollmentId);
    }

    @Override
    public final Object[] newArray(int i) {
        // Called by Parcel when it reads arrays; every element starts as null.
        return new PhoneAuthCredential[i];
    }
}
