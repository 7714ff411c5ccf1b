package auth.credentials;

/** What names the tenant a credential is used in. */
public interface TenantInfo {
    String getTenantId();
}
