// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/ReloadContinuation uses it: the listener handed on with a reload (nothing is called on it).
package yads;

public class g9_2 {
}
