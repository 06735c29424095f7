/*
 * Runs one of two deferred session tasks, chosen by opcode, and reads the four object fields and
 * the flag differently in each branch. Opcode 0 asks the owner's i component for a value built
 * from a session, its entries, the owner's c and a listener. It then posts a v2_2 task carrying
 * that value and the flag onto the owner's executor f. Any other opcode removes the caller from
 * the service's d, builds controller info for it, and tries to add a session through the service
 * held in b.
 */
package androidx.media3.session;

public final class SessionTaskRunnable implements Runnable {
    public final int opcode;
    public final Object owner;
    public final Object peer;
    public final Object info;
    public final Object state;
    public final boolean flag;

    public SessionTaskRunnable(int opcode, Object owner, Object peer, Object info, Object state, boolean flag) {
        this.opcode = opcode;
        this.owner = owner;
        this.peer = peer;
        this.info = info;
        this.state = state;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0:
                z2_2 sessionOwner = (z2_2) this.owner;
                f2_2 session = (f2_2) this.peer;
                com.google.common.collect.g_2 entries = (com.google.common.collect.g_2) this.info;
                t2_2 listener = (t2_2) this.state;
                a4.g0_2 value = ((q_2) sessionOwner.i).a(session, entries, sessionOwner.c, listener);
                sessionOwner.f.execute(new v2_2(sessionOwner, session, value, this.flag, 0));
                return;
            default:
                h4_2 sessionService = (h4_2) this.owner;
                u_2 caller = (u_2) this.peer;
                androidx.media3.session.legacy.f1_2 remoteUser = (androidx.media3.session.legacy.f1_2) this.info;
                i_2 request = (i_2) this.state;
                boolean connectFlag = this.flag;
                // The caller is removed before any attempt is made, so it leaves d even when
                // adding the session fails or throws.
                sessionService.d.remove(caller);
                // The caller is told about the failure unless the session took over the connection.
                boolean notifyFailure = true;
                try {
                    // A null result from b.get() skips the whole attempt, and the finally block
                    // then reports failure to the caller.
                    g4_2 service = (g4_2) sessionService.b.get();
                    if (service != null) {
                        int version = request.b;
                        // The request's b is used twice, once as the controller version and once
                        // to build the z4_2 wrapper around the caller.
                        d3_2 controllerInfo = new d3_2(remoteUser, request.a, version, connectFlag, new z4_2(caller, version), request.e);
                        f2_2 addedSession = service.f(controllerInfo);
                        if (addedSession != null) {
                            service.a(addedSession);
                            addedSession.a.g.k(caller, controllerInfo);
                            notifyFailure = false;
                        }
                    }
                } catch (Exception e) {
                    o1.r_2.h("MSessionService", "Failed to add a session to session service", e);
                } finally {
                    if (notifyFailure) {
                        z5_2.b(caller);
                    }
                }
                return;
        }
    }
}
