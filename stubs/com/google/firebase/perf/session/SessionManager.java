// Stand-in for an SDK-internal type (Firebase Performance's SessionManager) merged into app/dispatch/ActionRunnable: keeps the current session.
package com.google.firebase.perf.session;

import android.content.Context;

public class SessionManager {
    public PerfSession session;

    public static void b(SessionManager manager, Context context, PerfSession session) {
        manager.session = session;
    }
}
