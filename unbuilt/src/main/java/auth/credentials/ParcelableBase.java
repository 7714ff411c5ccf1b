package auth.credentials;

/**
 * Declares no members; every behaviour comes from a2.SafeParcelableBase.
 */
public abstract class ParcelableBase extends a2.SafeParcelableBase {
}
