// Stand-in for media3's Log helper (internal), under the name that app/runnables/TaskDispatcher uses.
package app.support;

import android.util.Log;

public final class AppLog {
    private AppLog() {
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
