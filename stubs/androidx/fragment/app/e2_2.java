// Stand-in for an SDK-internal type (a fragment transition's fragment info) merged into app/dispatch/ActionRunnable.
package androidx.fragment.app;

public class e2_2 {
    public Fragment c;
}
