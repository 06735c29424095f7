// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/RunnableDispatcher uses it: its three posted steps, which only count the runs here.
package yads;

public class fi1 {
    public int runs;

    public static void a(fi1 owner) {
        owner.runs++;
    }

    public static void b(fi1 owner) {
        owner.runs++;
    }

    public static void c(fi1 owner) {
        owner.runs++;
    }
}
