/*
 * Abstract subclass of AuthCredential that adds no members of its own.
 */
package auth.credentials;

public abstract class PhoneCredentialBase extends AuthCredential {
}
