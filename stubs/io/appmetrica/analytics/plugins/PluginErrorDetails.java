// Stand-in for AppMetrica's plugin error details (AppMetrica is not served) merged into app/dispatch/ActionRunnable.
package io.appmetrica.analytics.plugins;

public class PluginErrorDetails {
}
