// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler (not served):
// Crashlytics' app settings as fetched at startup.
package cc;

public class d_2 {
}
