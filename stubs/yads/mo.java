// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3 consumers (DelegatingConsumer, PayloadEventAdapter) use it: the target of an
// event (nothing is called on it).
package yads;

public class mo {
}
