/*
 * Holds a single non-empty player ID for the "playgames.google.com" provider. copy and
 * writeToParcel both carry only that ID, and the parcel stores it as field 1, which
 * PlayGamesCredentialCreator reads back. toJson builds a jo with the provider ID in its third
 * argument, the player ID in its sixth and the given access token in its seventh, leaving the rest
 * null.
 */
package auth.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.firebase_auth_api.jo;

/**
 * Credential for the {@code "playgames.google.com"} sign-in provider.
 */
public class PlayGamesAuthCredential extends AuthCredential {

    /* Parcelable implementation for PlayGamesAuthCredential */
    @RecentlyNonNull
    public static final Parcelable.Creator<PlayGamesAuthCredential> CREATOR =
            new PlayGamesCredentialCreator();

    private final String playerId;

    PlayGamesAuthCredential(String playerId) {
        // Throws on a null or empty player ID, which includes an ID missing from a parcel.
        this.playerId = com.google.android.gms.common.internal.Preconditions.checkNotEmpty(playerId);
    }

    public static jo toJson(PlayGamesAuthCredential playGamesAuthCredential, String firebaseUserAccessToken) {
        // A null credential throws here, before the private playerId is read.
        com.google.android.gms.common.internal.Preconditions.checkNotNull(playGamesAuthCredential);
        return new jo(
                null,
                null,
                playGamesAuthCredential.getProviderId(),
                null,
                null,
                playGamesAuthCredential.playerId,
                firebaseUserAccessToken,
                null,
                null);
    }

    @Override
    public String getProviderId() {
        return "playgames.google.com";
    }

    @Override
    @RecentlyNonNull
    public final AuthCredential copy() {
        return new PlayGamesAuthCredential(playerId);
    }

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel parcel, int flags) {
        // r from beginObject must be passed to finishObject after field 1 is written.
        int r = a2.ParcelWriter.beginObject(parcel);

        a2.ParcelWriter.writeString(parcel, 1, this.playerId, false);

        a2.ParcelWriter.finishObject(parcel, r);
    }
}
