package auth.credentials;

import androidx.annotation.RecentlyNonNull;

/**
 * Provides methods for creating email credentials.
 */
public class EmailAuthProvider {

    /**
     * Creates a credential from an email address and a password.
     */
    public static AuthCredential createCredential(
            @RecentlyNonNull String email, @RecentlyNonNull String password) {
        com.google.android.gms.common.internal.Preconditions.checkNotEmpty(email);
        com.google.android.gms.common.internal.Preconditions.checkNotEmpty(password);

        return new EmailAuthCredential(email, password, null, null,
                        false);
    }
}
