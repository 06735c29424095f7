// Stand-in for an SDK-internal type of AppMetrica (not served) merged into app/dispatch/ActionRunnable.
package io.appmetrica.analytics.impl;

import android.content.Context;
import io.appmetrica.analytics.AppMetricaLibraryAdapterConfig;

public class b0_2 {
    public static void a(b0_2 adapter, Context context, AppMetricaLibraryAdapterConfig config) {
    }
}
