/*
 * Thin wrapper around one delegate supplied at construction. Each public method forwards its call
 * to a single delegate method and returns whatever that method returns. The wrapper keeps no other
 * state and performs no checks, so call order and argument validation are left entirely to the
 * delegate.
 */
package analytics;

import android.os.Bundle;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.measurement.h0_2;

import events.EventCallback;

import java.util.List;
import java.util.Map;

public class AnalyticsBridge {
    /**
     * Set once in the constructor and never replaced. A null delegate is not checked here and
     * would fail on the first forwarded call.
     */
    private final h0_2 delegate;

    public AnalyticsBridge(h0_2 delegate) {
        this.delegate = delegate;
    }

    public void logEvent(@RecentlyNonNull String type, String name, Bundle bundle) {
        delegate.z(type, name, bundle);
    }

    @RecentlyNonNull
    public List<Bundle> getConditionalUserProperties(String origin, String name) {
        return delegate.A(origin, name);
    }

    public int getMaxUserProperties(@RecentlyNonNull String origin) {
        return delegate.d(origin);
    }

    @RecentlyNonNull
    public Map<String, Object> getUserProperties(String origin, String prefix, boolean includeAll) {
        return delegate.b(origin, prefix, includeAll);
    }

    public void setConditionalUserProperty(@RecentlyNonNull String origin, @RecentlyNonNull String name, @RecentlyNonNull Bundle userPropertyValues) {
        delegate.w(origin, name, userPropertyValues);
    }

    public void registerListener(@RecentlyNonNull MeasurementListener listener) {
        delegate.u(listener);
    }

    public void setConsent(@RecentlyNonNull Bundle bundle) {
        delegate.y(bundle);
    }

    public final void setMeasurementEnabled(boolean enabled) {
        delegate.e(enabled);
    }

    public void setUserProperty(@RecentlyNonNull String origin, @RecentlyNonNull String name, @RecentlyNonNull Object value) {
        // Unlike the other methods, this one adds an argument: a fixed true is passed after the
        // caller's three values.
        delegate.x(origin, name, value, true);
    }

    /**
     * Adds no methods to EventCallback, so registerListener accepts only listeners declared with
     * this narrower type.
     */
    public interface MeasurementListener extends EventCallback {

    }

}
