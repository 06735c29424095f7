// Stand-in for an SDK-internal type (Remote Config's personalization listener) merged into app/dispatch/ActionRunnable.
package personalization;

import com.google.android.gms.internal.ads.ux2;

public class PersonalizationListener {
    public final ux2 handler;

    public PersonalizationListener(ux2 handler) {
        this.handler = handler;
    }
}
