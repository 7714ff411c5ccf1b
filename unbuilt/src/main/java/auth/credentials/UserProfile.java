/*
 * Holds display data for a user: a name, a photo URL kept both as given and as a parsed Uri, and
 * new-user and verified flags. The constructor derives the Uri once from the string, and nothing
 * changes either value afterwards, so the two photo forms stay consistent. writeToParcel writes
 * the name, the URL string and both flags as fields 2 to 5. The parsed Uri is not written, since
 * the constructor can rebuild it from the string in field 3.
 */
package auth.credentials;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

/**
 * Contains display user information.
 */
public class UserProfile extends a2.SafeParcelableBase {

    @RecentlyNonNull
    public static final Parcelable.Creator<UserProfile> CREATOR = new UserProfileCreator();
    /**
     * The user's display name.
     */
    private String displayName;

    /**
     * The photo URL as given.
     */
    private String photoUrlString;

    /**
     * The photo URL parsed as a {@link Uri}, or null if empty.
     */
    private Uri photoUri;

    private boolean newUser;

    private boolean verified;

    UserProfile(
            String displayName, String photoUri, boolean isNewUser, boolean isVerified) {
        this.displayName = displayName;
        this.photoUrlString = photoUri;
        this.newUser = isNewUser;
        this.verified = isVerified;

        // Both null and "" give a null Uri instead of parsing to an empty one; any other string
        // goes through Uri.parse.
        if (TextUtils.isEmpty(photoUri)) {
            this.photoUri = null;
        } else {
            this.photoUri = Uri.parse(photoUri);
        }
    }

    /**
     * Gets the user's display name.
     */
    @RecentlyNullable
    public String getDisplayName() {
        return displayName;
    }

    @RecentlyNullable
    public final String getPhotoUrlString() {
        return photoUrlString;
    }

    @RecentlyNullable
    public Uri getPhotoUri() {
        return photoUri;
    }

    public final boolean isNewUser() {
        return newUser;
    }

    public final boolean isVerified() {
        return verified;
    }

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel parcel, int flags) {
        int r = a2.ParcelWriter.beginObject(parcel);

        a2.ParcelWriter.writeString(parcel, 2, getDisplayName(), false);
        // Writes the original string, not the Uri, so parcelling keeps the URL exactly as it was
        // given.
        a2.ParcelWriter.writeString(parcel, 3, this.photoUrlString, false);
        a2.ParcelWriter.writeBoolean(parcel, 4, newUser);
        a2.ParcelWriter.writeBoolean(parcel, 5, verified);

        a2.ParcelWriter.finishObject(parcel, r);
    }
}
