// Stand-in for the Android SDK's nullability annotation of the same name (only android.jar carries it; not served).
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNullable {
}
