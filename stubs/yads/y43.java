// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3 suppliers (ClassSupplier, ContextSupplier, ObjectFactory) implement it: a provider.
package yads;

public interface y43 {
    Object get();
}
