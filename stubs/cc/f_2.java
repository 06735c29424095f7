// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler (not served):
// Crashlytics' settings provider, handed on with an uncaught exception.
package cc;

public interface f_2 {
}
