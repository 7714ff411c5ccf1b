/*
 * Forwards both strings to FederatedCredential, which requires the first to be non-empty.
 */
package auth.credentials;

import androidx.annotation.RecentlyNonNull;

public final class MicrosoftCredential extends FederatedCredential {
    public MicrosoftCredential(@RecentlyNonNull String providerId, @RecentlyNonNull String token) {
        super(providerId, token);
    }
}
