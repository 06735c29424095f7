// Stand-in for a Play services AIDL helper (internal), under the name that the merged
// app/ipc/DefaultsHolder constructs once and does not keep.
package app.ipc;

public class DefaultsHelper {
}
