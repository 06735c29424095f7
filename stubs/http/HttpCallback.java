// Stand-in for an SDK-internal type (the OkHttp callback a wrapped call hands on to) merged into app/dispatch/ActionRunnable.
package http;

public interface HttpCallback {
    void onFailure(HttpCall call, Throwable error);

    void onResponse(HttpCall call, HttpResponse response);
}
