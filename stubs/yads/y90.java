// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/ClickDispatcher2 uses it: the listener handed on with a click (nothing is called on it).
package yads;

public class y90 {
}
