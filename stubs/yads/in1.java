// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/DelegatingConsumer uses it: the consumer it hands each event to.
package yads;

public interface in1 {
    void a(mo target, s63 info);
}
