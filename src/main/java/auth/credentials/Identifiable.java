/*
 * Declares one accessor that returns a token string from each implementor.
 */
package auth.credentials;

public interface Identifiable {

    String getToken();
}
