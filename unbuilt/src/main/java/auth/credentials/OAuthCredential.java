/*
 * Forwards to FederatedCredential; the first argument must be non-empty or construction throws.
 */
package auth.credentials;

import androidx.annotation.RecentlyNonNull;

public final class OAuthCredential extends FederatedCredential {
    public OAuthCredential(@RecentlyNonNull String providerId, @RecentlyNonNull String token) {
        super(providerId, token);
    }
}
