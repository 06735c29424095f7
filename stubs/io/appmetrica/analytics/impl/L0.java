// Stand-in for an SDK-internal type of AppMetrica (not served) merged into app/dispatch/ActionRunnable.
package io.appmetrica.analytics.impl;

import io.appmetrica.analytics.plugins.PluginErrorDetails;

public class L0 {
    public static void a(L0 reporter, PluginErrorDetails details, String message) {
    }
}
