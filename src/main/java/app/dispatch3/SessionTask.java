/*
 * Runnable that, when run, applies one ok0 session method to the stored pk0 request, chosen by
 * kind: d for 0, a for 1, b for 2, c otherwise.
 */
package app.dispatch3;

import yads.ok0;
import yads.pk0;

public final class SessionTask implements Runnable {
    public final int kind;
    public final ok0 session;
    public final pk0 request;

    public SessionTask(ok0 session, pk0 request, int kind) {
        this.kind = kind;
        this.session = session;
        this.request = request;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                session.d(request);
                return;
            case 1:
                session.a(request);
                return;
            case 2:
                session.b(request);
                return;
            // Kinds 3 and up, and negative kinds, land here.
            default:
                session.c(request);
                return;
        }
    }
}
