/*
 * Runnable that continues work on the stored fs session by calling fs.a with the session and
 * listener for kind 0, or fs.b for any other kind.
 */
package app.dispatch3;

import yads.fs;
import yads.g9_2;

public final class ReloadContinuation implements Runnable {
    public final int kind;
    public final fs session;
    public final g9_2 listener;

    public ReloadContinuation(fs session, g9_2 listener, int kind) {
        this.kind = kind;
        this.session = session;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                fs.a(session, listener);
                return;
            default:
                fs.b(session, listener);
                return;
        }
    }
}
