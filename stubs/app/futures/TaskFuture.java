// Stand-in for an SDK-internal type (a Guava future completed from a Play services Task) merged into app/injection/DispatchHandler.
package app.futures;

public class TaskFuture extends BaseFuture {
}
