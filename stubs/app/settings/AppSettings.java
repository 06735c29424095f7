// Stand-in for an SDK-internal type (Crashlytics' settings) merged into app/injection/DispatchHandler.
package app.settings;

public class AppSettings {
}
