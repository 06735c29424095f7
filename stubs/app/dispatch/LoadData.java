// Stand-in for an SDK-internal type (media3's MediaLoadData) merged into app/dispatch/ActionRunnable.
package app.dispatch;

public class LoadData {
}
