// Stand-in for media3's HandlerWrapper (internal), under the name that app/runnables/TaskDispatcher
// uses: a handler and posting to it.
package app.support;

import android.os.Handler;

public final class HandlerHolder {
    public final Handler handler;

    public HandlerHolder(Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
