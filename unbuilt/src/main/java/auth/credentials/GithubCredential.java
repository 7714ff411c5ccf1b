/*
 * Passes the user ID and token to FederatedCredential, whose constructor throws on a null or empty
 * user ID.
 */
package auth.credentials;

import androidx.annotation.RecentlyNonNull;

public class GithubCredential extends FederatedCredential {
    public GithubCredential(@RecentlyNonNull String providerUserId,
                            @RecentlyNonNull String token,
                            @RecentlyNonNull ErrorContext builder) {
        super(providerUserId, token);
    }
}
