// Stand-in for an SDK-internal type (FragmentTransition's shared-element callback step) merged into app/dispatch/ActionRunnable.
package androidx.fragment.app;

public final class p1_2 {
    public static void a(Fragment in, Fragment out, boolean isPop, Object sharedElements, boolean isStart) {
    }
}
