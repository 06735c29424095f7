// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/NoOpFeature uses it: a feature interface with nothing to implement.
package yads;

public interface ok1 {
}
