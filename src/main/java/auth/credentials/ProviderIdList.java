/*
 * Exposes a list of provider ID strings, which may be null.
 */
package auth.credentials;

import androidx.annotation.RecentlyNullable;

import java.util.List;

public interface ProviderIdList {

    @RecentlyNullable
    List<String> getProviderIds();
}
