// Stand-in for an SDK-internal type (Firebase's lazy component provider) merged into app/dispatch/ActionRunnable.
package providers;

public class LazyProvider {
    private final Object value;

    public LazyProvider(Object value) {
        this.value = value;
    }

    public Object get() {
        return value;
    }
}
