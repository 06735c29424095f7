// Stand-in for a binding target (library internal), under the name that the merged
// app/factory/LabelledBinder binds (nothing calls a member on it).
package app.binder;

public interface BindTarget {
}
