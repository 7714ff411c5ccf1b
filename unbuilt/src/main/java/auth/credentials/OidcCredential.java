/*
 * Forwards to FederatedCredential, whose constructor throws when the first argument is empty.
 */
package auth.credentials;

import androidx.annotation.RecentlyNonNull;

public class OidcCredential extends FederatedCredential {
    public OidcCredential(@RecentlyNonNull String providerId, @RecentlyNonNull String token) {
        super(providerId, token);
    }
}
