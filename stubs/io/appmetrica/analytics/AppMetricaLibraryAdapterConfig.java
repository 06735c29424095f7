// Stand-in for AppMetrica's library adapter config (AppMetrica is not served) merged into app/dispatch/ActionRunnable.
package io.appmetrica.analytics;

public class AppMetricaLibraryAdapterConfig {
}
