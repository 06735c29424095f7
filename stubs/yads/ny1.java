// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/FilterPredicate uses it: its five item checks; here each passes every item given.
package yads;

public class ny1 {
    public static boolean a(ny1 owner, l12 item) {
        return item != null;
    }

    public static boolean b(ny1 owner, l12 item) {
        return item != null;
    }

    public static boolean c(ny1 owner, l12 item) {
        return item != null;
    }

    public static boolean d(ny1 owner, l12 item) {
        return item != null;
    }

    public static boolean e(ny1 owner, l12 item) {
        return item != null;
    }
}
