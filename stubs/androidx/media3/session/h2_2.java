// Stand-in for an SDK-internal type (a media3 session stub's future transform) merged into app/dispatch/ActionRunnable.
package androidx.media3.session;

public class h2_2 {
    public final m2_2 stub;

    public h2_2(m2_2 stub, int kind) {
        this.stub = stub;
    }
}
