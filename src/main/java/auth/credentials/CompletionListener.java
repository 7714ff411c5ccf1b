package auth.credentials;

/**
 * Declares no methods; it only adds the com.google.android.gms.common.internal.safeparcel.SafeParcelable supertype.
 */
public interface CompletionListener extends com.google.android.gms.common.internal.safeparcel.SafeParcelable {
}
