package auth.credentials;

/**
 * Base class for all types of Auth credentials.
 */
public abstract class AuthCredential extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
    /**
     * Package-private, so only classes in this package can subclass AuthCredential.
     */
    AuthCredential() {
    }

    /**
     * Returns the name of the sign-in provider for this credential.
     *
     * @return The sign-in provider.
     */
    public abstract String getProviderId();

    /**
     * Returns a copy of this credential.
     */
    public abstract AuthCredential copy();
}
