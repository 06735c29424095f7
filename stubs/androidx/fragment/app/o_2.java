// Stand-in for an SDK-internal type (a fragment transition effect's shared elements) merged into app/dispatch/ActionRunnable.
package androidx.fragment.app;

public class o_2 {
    public boolean o;
    public Object n;
}
