// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/ReloadContinuation uses it: a session that keeps the listener of its last reload.
package yads;

public class fs {
    public g9_2 listener;

    public static void a(fs session, g9_2 listener) {
        session.listener = listener;
    }

    public static void b(fs session, g9_2 listener) {
        session.listener = listener;
    }
}
