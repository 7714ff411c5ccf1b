/*
 * Forwards both strings to FederatedCredential, which throws when the user ID is null or empty.
 */
package auth.credentials;

import androidx.annotation.RecentlyNonNull;

public final class YahooCredential extends FederatedCredential {
    public YahooCredential(@RecentlyNonNull String providerUserId, @RecentlyNonNull String token) {
        super(providerUserId, token);
    }
}
