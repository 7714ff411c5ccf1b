package auth.credentials;

import androidx.annotation.RecentlyNonNull;

public class SamlCredential extends FederatedCredential {
    /**
     * Adds nothing; FederatedCredential requires the first argument to be non-empty.
     */
    public SamlCredential(@RecentlyNonNull String providerId, @RecentlyNonNull String token) {
        super(providerId, token);
    }
}
