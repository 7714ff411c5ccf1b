package auth.credentials;

/**
 * Declares no methods; it only adds the a2.ParcelableMarker supertype.
 */
public interface CompletionListener extends a2.ParcelableMarker {
}
