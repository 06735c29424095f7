// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/ListSetter uses it: a deferred step.
package yads;

public interface ld3 {
    void a();
}
