// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/PlayerSourceUtils uses it: a source that keeps the session it is attached to.
package yads;

public class mk0 {
    public ok0 session;

    public void a(ok0 session) {
        this.session = session;
    }

    public void b(ok0 session) {
        this.session = session;
    }
}
