// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/ClassSupplier uses it: the configuration handed to fe0 (nothing is read from it).
package yads;

public class o30 {
}
