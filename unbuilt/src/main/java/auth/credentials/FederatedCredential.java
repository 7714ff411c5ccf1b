/*
 * Pairs a provider user ID, which must be non-empty, with a token that is passed to the
 * r3.AppException constructor.
 */
package auth.credentials;

public class FederatedCredential extends r3.AppException {

    private final String providerUserId;

    public FederatedCredential(String providerUserId, String token) {
        super(token);
        this.providerUserId = com.google.android.gms.common.internal.Preconditions.checkNotEmpty(providerUserId);
    }

    public String getProviderUserId() {
        return providerUserId;
    }
}
