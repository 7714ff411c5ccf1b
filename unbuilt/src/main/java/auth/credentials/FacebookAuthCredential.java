/*
 * Holds a single non-empty token for the "facebook.com" provider. copy and writeToParcel both
 * carry only that token, and the parcel stores it as field 1. toJson builds a jo with the token in
 * its second argument, the provider ID in its third and the given access token in its seventh,
 * leaving the other six null.
 */
package auth.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.firebase_auth_api.jo;

/**
 * Credential for the {@code "facebook.com"} sign-in provider.
 */
public class FacebookAuthCredential extends AuthCredential {

    /* Parcelable implementation for FacebookAuthCredential */
    @RecentlyNonNull
    public static final Parcelable.Creator<FacebookAuthCredential> CREATOR =
            new FacebookCredentialCreator();

    private final String token;

    FacebookAuthCredential(String token) {
        // Throws on a null or empty token, so every instance, copies included, holds a token.
        this.token = com.google.android.gms.common.internal.Preconditions.checkNotEmpty(token);
    }

    public static jo toJson(FacebookAuthCredential facebookAuthCredential,
                                                             String firebaseUserAccessToken) {
        // checkNotNull throws NullPointerException on a null credential before any of its fields
        // are read.
        com.google.android.gms.common.internal.Preconditions.checkNotNull(facebookAuthCredential);
        return new jo(
                null,
                facebookAuthCredential.token,
                facebookAuthCredential.getProviderId(),
                null,
                null,
                null,
                firebaseUserAccessToken,
                null,
                null);
    }

    @Override
    public String getProviderId() {
        return "facebook.com";
    }

    @Override
    @RecentlyNonNull
    public final AuthCredential copy() {
        return new FacebookAuthCredential(token);
    }

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel parcel, int flags) {
        // r is the value returned by beginObject; it is handed back to finishObject once field 1
        // is written.
        int r = a2.ParcelWriter.beginObject(parcel);

        a2.ParcelWriter.writeString(parcel, 1, this.token, false);

        a2.ParcelWriter.finishObject(parcel, r);
    }
}
