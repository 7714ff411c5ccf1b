/*
 * Holds a phone sign-in credential in one of several shapes. These are a verification ID with an
 * SMS code, session info with a phone number, or the proof flag with exactly one of session info
 * or an enrollment ID. The constructor checks that at least one shape is present, and both
 * factories, clone and the parcel reader all go through it. copy delegates to clone, and the only
 * mutator is setSmsCodeSent. writeToParcel writes the seven fields as numbers 1 to 7, in the same
 * order that PhoneAuthCredentialCreator reads them.
 */
package auth.credentials;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

/**
 * Credential for the {@code "phone"} sign-in provider.
 */

public class PhoneAuthCredential extends AuthCredential implements Cloneable {

    /* Parcelable implementation for PhoneAuthCredential */
    @RecentlyNonNull
    public static final Parcelable.Creator<PhoneAuthCredential> CREATOR = new PhoneAuthCredentialCreator();
    /**
     * The fields are declared in parcel order, verificationId as field 1 through enrollmentId as
     * field 7.
     */
    private String verificationId;
    private String smsCode;
    /**
     * Field 3; the constructor check counts it only together with exactly one of sessionInfo and
     * enrollmentId.
     */
    private boolean proofFlag;
    private String sessionInfo;
    /**
     * Both factories set this to true, and setSmsCodeSent can only clear it.
     */
    private boolean smsCodeSent;
    private String phoneNumber;
    private String enrollmentId;

    PhoneAuthCredential(
            String verificationId,
            String smsCode,
            boolean proofFlag,
            String sessionInfo,
            boolean smsCodeSent,
            String phoneNumber,
            String enrollmentId) {
        // Passes if any one clause holds. For example, verificationId "v" with smsCode "123"
        // passes by the third clause. proofFlag true with both sessionInfo and enrollmentId set
        // fails the first two clauses and passes only if a phone number or the verification pair
        // is also present. Otherwise checkArgument throws IllegalArgumentException with this
        // message.
        com.google.android.gms.common.internal.Preconditions.checkArgument(
                        (proofFlag && !TextUtils.isEmpty(sessionInfo) && TextUtils.isEmpty(enrollmentId))
                                || (proofFlag && TextUtils.isEmpty(sessionInfo) && !TextUtils.isEmpty(enrollmentId))
                                || (!TextUtils.isEmpty(verificationId) && !TextUtils.isEmpty(smsCode))
                                || (!TextUtils.isEmpty(sessionInfo) && !TextUtils.isEmpty(phoneNumber)),
                "Cannot create PhoneAuthCredential without either verificationProof, sessionInfo, temporary proof,"
                        + " or enrollment ID.");

        this.verificationId = verificationId;
        this.smsCode = smsCode;
        this.proofFlag = proofFlag;
        this.sessionInfo = sessionInfo;
        this.smsCodeSent = smsCodeSent;
        this.phoneNumber = phoneNumber;
        this.enrollmentId = enrollmentId;
    }

    /**
     * Creates an instance of {@link PhoneAuthCredential} from a verification ID and an SMS code.
     *
     * @param verificationId the verification ID
     * @param smsCode        the verification code
     */
    @RecentlyNonNull
    public static PhoneAuthCredential createWithVerificationId(
            @RecentlyNonNull String verificationId, @RecentlyNonNull String smsCode) {
        // Only the verification pair is set, so an empty verificationId or smsCode fails the
        // constructor check.
        return new PhoneAuthCredential(verificationId, smsCode, false, null, true, null, null);
    }

    /**
     * Creates an instance of {@link PhoneAuthCredential} from session info and a phone number.
     *
     * @param sessionInfo the session info
     * @param phoneNumber the phone number
     */
    @RecentlyNonNull
    public static PhoneAuthCredential createWithSessionInfo(
            @RecentlyNonNull String sessionInfo, @RecentlyNonNull String phoneNumber) {
        // Can pass only by the session-info-and-phone clause, so both arguments must be non-empty.
        return new PhoneAuthCredential(null, null, false, sessionInfo, true, phoneNumber, null);
    }

    /**
     * Returns the name of the sign-in provider associated with this credential.
     *
     * @return The name of the sign-in provider
     */
    @Override
    public String getProviderId() {
        return "phone";
    }

    /**
     * Creates a copy of this credential.
     */
    @Override
    @RecentlyNonNull
    public final AuthCredential copy() {
        // Returns a separate object with the same field values; the String fields are shared,
        // which is harmless because strings are immutable.
        return clone();
    }

    @RecentlyNullable
    public String getSmsCode() {
        return smsCode;
    }

    @RecentlyNullable
    public final String getVerificationId() {
        return verificationId;
    }

    @RecentlyNullable
    public final String getSessionInfo() {
        return sessionInfo;
    }

    /**
     * Always clears the SMS-code-sent flag; the argument is not used.
     */
    @RecentlyNonNull
    public final PhoneAuthCredential setSmsCodeSent(boolean ignored) {
        this.smsCodeSent = false;
        return this;
    }

    public final boolean isSmsCodeSent() {
        return smsCodeSent;
    }

    @RecentlyNullable
    public final String getPhoneNumber() {
        return phoneNumber;
    }

    @RecentlyNonNull
    @Override
    public final PhoneAuthCredential clone() {
        // Rebuilds through the constructor, so the clone is checked again. It reads getSmsCode
        // rather than the field, and because that method is not final, a subclass override changes
        // what gets copied.
        return new PhoneAuthCredential(
                verificationId,
                getSmsCode(),
                proofFlag,
                sessionInfo,
                smsCodeSent,
                phoneNumber,
                enrollmentId);
    }

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel parcel, int flags) {
        // r marks the header start; finishObjectHeader uses it to record the object's length once
        // all seven fields are written.
        int r = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(parcel);

        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(parcel, 1, verificationId, false);
        // Also reads through getSmsCode, so a subclass override affects the parcel just as it
        // affects clone.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(parcel, 2, getSmsCode(), false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeBoolean(parcel, 3, proofFlag);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(parcel, 4, sessionInfo, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeBoolean(parcel, 5, smsCodeSent);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(parcel, 6, phoneNumber, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(parcel, 7, enrollmentId, false);

        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(parcel, r);
    }
}
