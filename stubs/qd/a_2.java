// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler (not served):
// Crashlytics' thread check before a report is queued; a() passes on any thread here.
package qd;

public final class a_2 {
    public static void a() {
    }
}
