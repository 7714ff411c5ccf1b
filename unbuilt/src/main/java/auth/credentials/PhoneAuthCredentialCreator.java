package auth.credentials;

import android.os.Parcel;
import android.os.Parcelable;

public final class PhoneAuthCredentialCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Missing strings stay null and missing flags stay false.
        int end = a2.ParcelReader.readObjectHeader(parcel);
        String verificationId = null;
        String smsCode = null;
        String sessionInfo = null;
        String phoneNumber = null;
        String enrollmentId = null;
        boolean proofFlag = false;
        boolean smsCodeSent = false;
        // Ids match PhoneAuthCredential.writeToParcel. Order does not matter, a repeated id keeps
        // its last value, and unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = a2.ParcelReader.readHeader(parcel);
            switch (a2.ParcelReader.getFieldId(header)) {
                case 1:
                    verificationId = a2.ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    smsCode = a2.ParcelReader.readString(parcel, header);
                    break;
                case 3:
                    proofFlag = a2.ParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    sessionInfo = a2.ParcelReader.readString(parcel, header);
                    break;
                case 5:
                    smsCodeSent = a2.ParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    phoneNumber = a2.ParcelReader.readString(parcel, header);
                    break;
                case 7:
                    enrollmentId = a2.ParcelReader.readString(parcel, header);
                    break;
                default:
                    a2.ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        a2.ParcelReader.ensureAtEnd(parcel, end);
        // Every credential read back passes the same constructor shape check as one built in code.
        return new PhoneAuthCredential(verificationId, smsCode, proofFlag, sessionInfo, smsCodeSent, phoneNumber, enrollmentId);
    }

    @Override
    public final Object[] newArray(int i) {
        return new PhoneAuthCredential[i];
    }
}
