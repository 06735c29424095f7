// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/OwnerTask uses it: its three posted steps, which only count the runs here.
package yads;

public class tk2 {
    public int runs;

    public static void a(tk2 owner) {
        owner.runs++;
    }

    public static void b(tk2 owner) {
        owner.runs++;
    }

    public static void c(tk2 owner) {
        owner.runs++;
    }
}
