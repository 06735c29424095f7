// Stand-in for an SDK-internal type (media3's MediaSourceEventListener) merged into app/dispatch/ActionRunnable.
package app.dispatch;

public interface LoadEventListener {
    void onLoadError(int index, Object period, Exception error);

    void onLoadData(int index, Object period, LoadData data);
}
