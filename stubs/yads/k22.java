// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/FilterPredicate implements it: a test on an item.
package yads;

public interface k22 {
    boolean a(l12 item);
}
