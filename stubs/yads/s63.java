// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3 consumers (DelegatingConsumer, PayloadEventAdapter) use it: the information
// that comes with an event (nothing is read from it).
package yads;

public class s63 {
}
