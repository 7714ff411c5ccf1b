/*
 * Holds one provider's data for a user: user ID, email, display name, phone number, photo URL,
 * email-verified and new-user flags, plus an access token, a retry count and a refresh token.
 * Instances come either from the full constructor, which sets all ten fields, or from createEmpty,
 * whose private builder leaves every value at its default. After construction, only the access
 * token and the retry count can change. getPhoneNumber and getPhoneNumber2 return the same field.
 * writeToParcel writes all ten values as fields 1 to 10.
 */
package auth.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

public class ProviderInfo extends a2.SafeParcelableBase {
    @RecentlyNonNull
    public static final Parcelable.Creator<ProviderInfo> CREATOR = new ProviderInfoCreator();

    private final String email;

    private final String displayName;

    private final String photoUrl;

    private final String userId;

    private final String phoneNumber;

    private final boolean emailVerified;

    private final boolean newUser;

    /**
     * Null on the builder path until setAccessToken is called; written as field 8.
     */
    private String accessToken;

    /**
     * 0 on the builder path; changed only through setRetryCount and written as field 9.
     */
    private int retryCount;

    /**
     * Can be set only by a constructor; written as field 10.
     */
    private String refreshToken;

    ProviderInfo(String userId, String email, String displayName, String phoneNumber, boolean emailVerified, String photoUrl, boolean newUser, String accessToken, int retryCount, String refreshToken) {
        this.userId = userId;
        this.email = email;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
        this.emailVerified = emailVerified;
        this.photoUrl = photoUrl;
        this.newUser = newUser;
        this.accessToken = accessToken;
        this.retryCount = retryCount;
        this.refreshToken = refreshToken;
    }

    /**
     * displayName is final, so it must be assigned here even though the builder has no such field.
     * accessToken and retryCount are not final and keep their defaults, null and 0.
     */
    private ProviderInfo(Builder builder) {
        this.userId = builder.userId;
        this.email = builder.email;
        this.displayName = null;
        this.phoneNumber = builder.phoneNumber;
        this.emailVerified = builder.emailVerified;
        this.photoUrl = builder.photoUrl;
        this.refreshToken = builder.refreshToken;
        this.newUser = builder.newUser;
    }

    /**
     * Creates an instance from a builder with no values set.
     */
    @RecentlyNonNull
    public static ProviderInfo createEmpty() {
        // A new Builder has every string null and both flags false, so the result has all strings
        // null, both flags false and a retry count of 0.
        return new ProviderInfo(new Builder());
    }

    public boolean getNewUser() {
        return newUser;
    }

    public boolean getEmailVerified() {
        return emailVerified;
    }

    @RecentlyNullable
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @RecentlyNullable
    public String getPhoneNumber2() {
        return phoneNumber;
    }

    @RecentlyNullable
    public String getEmail() {
        return email;
    }

    public String getUserId() {
        return userId;
    }

    @RecentlyNullable
    public final String getPhotoUrl() {
        return photoUrl;
    }

    public final void setAccessToken(@RecentlyNonNull String accessToken) {
        this.accessToken = accessToken;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public void writeToParcel(@RecentlyNonNull Parcel parcel, int flags) {
        int r = a2.ParcelWriter.beginObject(parcel);

        // Field numbers follow the full constructor's parameter order, userId as 1 through
        // refreshToken as 10, with displayName written directly from its field as 3.
        a2.ParcelWriter.writeString(parcel, 1, getUserId(), false);
        a2.ParcelWriter.writeString(parcel, 2, getEmail(), false);
        a2.ParcelWriter.writeString(parcel, 3, displayName, false);
        a2.ParcelWriter.writeString(parcel, 4, getPhoneNumber2(), false);
        a2.ParcelWriter.writeBoolean(parcel, 5, getEmailVerified());
        a2.ParcelWriter.writeString(parcel, 6, getPhotoUrl(), false);
        a2.ParcelWriter.writeBoolean(parcel, 7, getNewUser());
        a2.ParcelWriter.writeString(parcel, 8, accessToken, false);
        a2.ParcelWriter.writeInt(parcel, 9, retryCount);
        a2.ParcelWriter.writeString(parcel, 10, refreshToken, false);

        a2.ParcelWriter.finishObject(parcel, r);
    }

    /**
     * Has only a private constructor and no setters, so the only instance it produces is the
     * all-default one used by createEmpty.
     */
    public static class Builder {
        private String userId;
        private String email;
        private String phoneNumber;
        private boolean emailVerified;
        private String photoUrl;
        private String refreshToken;
        private boolean newUser = false;

        private Builder() {
        }
    }
}
