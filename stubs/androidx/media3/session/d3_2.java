// Stand-in for an SDK-internal type (media3 session's ControllerInfo) merged into app/dispatch/ActionRunnable: d is its key, a the remote user.
package androidx.media3.session;

import androidx.media3.session.legacy.f1_2;

public class d3_2 {
    public final f1_2 a = new f1_2();
    public final Object d = new Object();
}
