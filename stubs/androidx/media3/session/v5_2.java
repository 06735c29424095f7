// Stand-in for an SDK-internal type (media3's SessionResult) merged into app/dispatch/ActionRunnable.
package androidx.media3.session;

public class v5_2 {
    public final int a;

    public v5_2(int a) {
        this.a = a;
    }
}
