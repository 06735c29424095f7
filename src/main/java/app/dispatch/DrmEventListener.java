/*
 * Relays MediaDrm events either to a handler as messages or to another listener object, depending
 * on the type fixed at construction.
 */
package app.dispatch;

import android.media.MediaDrm;
import android.os.Handler;

import java.util.Objects;

import yads.ln0;
import yads.wx0;

public final class DrmEventListener implements MediaDrm.OnEventListener {
    public final int type;
    public final Object owner;
    public final Object source;

    public DrmEventListener(int type, Object owner, Object source) {
        this.type = type;
        this.owner = owner;
        this.source = source;
    }

    @Override
    public final void onEvent(MediaDrm mediaDrm, byte[] sessionId, int event, int extra, byte[] data) {
        switch (this.type) {
            // Type 0 posts a message to the manager's handler, with the event code as what and the
            // session id as obj; extra and data are not passed on.
            case 0:
                AnalyticsLogger analyticsLogger = (AnalyticsLogger) this.owner;
                app.webview.support.ManagerHolder holder = (app.webview.support.ManagerHolder) this.source;
                analyticsLogger.getClass();
                Handler handler = ((AuthorViewModel) holder.manager).handler;
                Objects.requireNonNull(handler);
                handler.obtainMessage(event, sessionId).sendToTarget();
                return;
            // Any other type forwards all arguments unchanged to owner.a, together with source.
            default:
                ((wx0) this.owner).a((ln0) this.source, mediaDrm, sessionId, event, extra, data);
                return;
        }
    }
}
