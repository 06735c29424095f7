// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler (not served under this name):
// a listener interface the handler declares; nothing calls through it.
package androidx.appcompat.widget;

public interface d3_2 {
}
