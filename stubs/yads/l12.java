// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/FilterPredicate uses it: the item it tests (nothing is read from it).
package yads;

public class l12 {
}
