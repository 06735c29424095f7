// Stand-in for an SDK-internal type (a Crashlytics crash-time send task) merged into app/injection/DispatchHandler.
package app.crashreports;

public class CrashReportTask {
    public final ReportController controller;

    public CrashReportTask(ReportController controller) {
        this.controller = controller;
    }
}
