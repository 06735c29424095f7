// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/DeferredCall uses it: keeps the index, length and time of the last call.
package yads;

public class tn0 {
    public int index;
    public int length;
    public long timestamp;

    public static void a(tn0 target, int index, int length, long timestamp) {
        target.index = index;
        target.length = length;
        target.timestamp = timestamp;
    }
}
