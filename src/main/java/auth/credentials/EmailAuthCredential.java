/*
 * Holds an email sign-in credential that carries a password, an email link or both, with an
 * optional tenant ID and a force-refresh flag. The constructor rejects an empty email and rejects
 * a credential that has neither a password nor a link. copy rebuilds through that same
 * constructor, so every copy is checked again. withTenant changes this instance in place instead
 * of returning a new one. writeToParcel writes the five fields as safe-parcel fields 1 to 5,
 * between an object header and its finish.
 */
package auth.credentials;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class EmailAuthCredential extends AuthCredential {

    /* Parcelable implementation for EmailAuthCredential */
    @RecentlyNonNull
    public static final Parcelable.Creator<EmailAuthCredential> CREATOR = new EmailAuthCredentialCreator();

    /**
     * The email address associated with this credential.
     */
    private String email;

    /**
     * The password associated with this credential, if any.
     */
    private String password;

    /**
     * The email link associated with this credential, if any.
     */
    private final String emailLink;

    /**
     * Null unless the constructor or withTenant sets it; written to the parcel as field 4.
     */
    private String tenantId;

    /**
     * Set to true by withTenant; kept by copy and written to the parcel as field 5.
     */
    private boolean forceRefresh;

    /**
     * Requires a non-empty email and either a password or an email link.
     */
    EmailAuthCredential(String email, String password, String emailLink, String tenantId,
                        boolean forceRefresh) {
        // checkNotEmpty throws on a null or empty email and otherwise returns it, so every
        // instance holds an email.
        this.email = com.google.android.gms.common.internal.Preconditions.checkNotEmpty(email);

        // Either secret is enough: a null password with a non-empty link passes, and so does the
        // reverse. Only when both are null or empty does this throw.
        if (TextUtils.isEmpty(password) && TextUtils.isEmpty(emailLink)) {
            throw new IllegalArgumentException(
                    "Cannot create an EmailAuthCredential without a password or emailLink.");
        }
        this.password = password;
        this.emailLink = emailLink;
        this.tenantId = tenantId;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public String getProviderId() {
        return "password";
    }

    @Override
    @RecentlyNonNull
    public final AuthCredential copy() {
        return new EmailAuthCredential(email, password, emailLink, tenantId,
                        forceRefresh);
    }

    /**
     * A non-empty password wins, so a credential that has both a password and a link reports
     * "password". Otherwise the constructor check guarantees that a link is present.
     */
    public String getSignInMethod() {
        if (!TextUtils.isEmpty(password)) {
            return "password";
        } else {
            return "emailLink";
        }
    }

    @RecentlyNonNull
    public final String getEmail() {
        return email;
    }

    @RecentlyNullable
    public final String getPassword() {
        return password;
    }

    @RecentlyNullable
    public final String getEmailLink() {
        return emailLink;
    }

    @RecentlyNullable
    public final String getTenantId() {
        return tenantId;
    }

    public final boolean isForceRefresh() {
        return forceRefresh;
    }

    /**
     * Mutates and returns this same object, so every holder of the reference sees the new tenant.
     * forceRefresh becomes true even when the tenant ID is unchanged.
     */
    @RecentlyNonNull
    public final EmailAuthCredential withTenant(@RecentlyNonNull TenantInfo tenantInfo) {
        this.tenantId = tenantInfo.getTenantId();
        this.forceRefresh = true;
        return this;
    }

    public final boolean hasPassword() {
        return !TextUtils.isEmpty(this.password);
    }

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel parcel, int flags) {
        // r records where the header starts; finishObjectHeader needs it to fill in the object's
        // length, so every field write must come between these two calls.
        int r = SafeParcelWriter.beginObjectHeader(parcel);

        // The numbers 1 to 5 identify each value in the parcel, so they must not be reordered or
        // reused.
        SafeParcelWriter.writeString(parcel, 1, email, false);
        SafeParcelWriter.writeString(parcel, 2, password, false);
        SafeParcelWriter.writeString(parcel, 3, emailLink, false);
        SafeParcelWriter.writeString(parcel, 4, tenantId, false);
        SafeParcelWriter.writeBoolean(parcel, 5, forceRefresh);

        SafeParcelWriter.finishObjectHeader(parcel, r);
    }
}
