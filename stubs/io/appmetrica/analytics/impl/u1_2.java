// Stand-in for an SDK-internal type of AppMetrica (not served) merged into app/dispatch/ActionRunnable.
package io.appmetrica.analytics.impl;

import android.content.Context;
import io.appmetrica.analytics.AppMetricaConfig;

public class u1_2 {
    public void b(Context context, AppMetricaConfig config) {
    }
}
