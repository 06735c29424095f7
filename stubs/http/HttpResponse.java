// Stand-in for an SDK-internal type (an OkHttp response as a wrapped call delivers it) merged into app/dispatch/ActionRunnable.
package http;

public class HttpResponse {
}
