package auth.credentials;

/**
 * Declares no members; every behaviour comes from com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable.
 */
public abstract class ParcelableBase extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
}
