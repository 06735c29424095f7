// Stand-in for an SDK-internal type (media3 session's LibraryResult) merged into app/dispatch/ActionRunnable.
package androidx.media3.session;

public class c0_2 {
    public final int a;

    public c0_2(int a) {
        this.a = a;
    }

    public static c0_2 b(int code) {
        return new c0_2(code);
    }
}
