// Stand-in for an SDK-internal type (media3's custom-command result callback) merged into app/dispatch/ActionRunnable.
package callbacks;

public class SessionCommandCallback {
    public final String action;
    public Object result;

    public SessionCommandCallback(String action, boolean legacy) {
        this.action = action;
    }

    public void onSuccess(Object result) {
        this.result = result;
    }
}
