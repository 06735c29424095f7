// Stand-in for an SDK-internal type (Play services' client base) merged into app/injection/DispatchHandler.
package app.gms;

public abstract class ApiClient {
}
