// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3 helpers (SessionTask, PlayerSourceUtils, PlaybackHelper) use it: a session
// that keeps the last request it was handed.
package yads;

public class ok0 {
    public pk0 lastRequest;

    public void a(pk0 request) {
        lastRequest = request;
    }

    public void b(pk0 request) {
        lastRequest = request;
    }

    public void c(pk0 request) {
        lastRequest = request;
    }

    public void d(pk0 request) {
        lastRequest = request;
    }
}
