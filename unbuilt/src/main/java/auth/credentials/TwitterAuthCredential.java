/*
 * Holds a non-empty token and a non-empty secret for the "twitter.com" provider. copy rebuilds
 * from both values, and writeToParcel writes them as fields 1 and 2, which
 * TwitterCredentialCreator reads back in that order. toJson builds a jo with the token in its
 * second argument, the provider ID in its third, the secret in its fifth and the given access
 * token in its seventh, leaving the rest null.
 */
package auth.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.firebase_auth_api.jo;

/**
 * Credential for the {@code "twitter.com"} sign-in provider.
 */
public class TwitterAuthCredential extends AuthCredential {

    /* Parcelable implementation for TwitterAuthCredential */
    @RecentlyNonNull
    public static final Parcelable.Creator<TwitterAuthCredential> CREATOR =
            new TwitterCredentialCreator();

    private String token;

    private String secret;

    TwitterAuthCredential(String token, String secret) {
        // Each value throws if null or empty, so a parcel missing either field cannot produce an
        // instance.
        this.token = com.google.android.gms.common.internal.Preconditions.checkNotEmpty(token);
        this.secret = com.google.android.gms.common.internal.Preconditions.checkNotEmpty(secret);
    }

    public static jo toJson(TwitterAuthCredential twitterAuthCredential,
                                                                 String firebaseUserAccessToken) {
        // Fails fast with NullPointerException on a null credential before its private fields are
        // read.
        com.google.android.gms.common.internal.Preconditions.checkNotNull(twitterAuthCredential);
        return new jo(
                null,
                twitterAuthCredential.token,
                twitterAuthCredential.getProviderId(),
                null,
                twitterAuthCredential.secret,
                null,
                firebaseUserAccessToken,
                null,
                null);
    }

    @Override
    public String getProviderId() {
        return "twitter.com";
    }

    @Override
    @RecentlyNonNull
    public final AuthCredential copy() {
        return new TwitterAuthCredential(token, secret);
    }

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel parcel, int flags) {
        // r from beginObject is returned to finishObject after both strings are written.
        int r = a2.ParcelWriter.beginObject(parcel);

        a2.ParcelWriter.writeString(parcel, 1, token, false);
        a2.ParcelWriter.writeString(parcel, 2, this.secret, false);

        a2.ParcelWriter.finishObject(parcel, r);
    }
}
