// Stand-in for a Play services AIDL service interface (internal), under the name that the merged
// app/ipc/RemoteServiceProxy implements (it declares nothing that proxy must implement).
package app.ipc;

public interface IServiceBinder {
}
