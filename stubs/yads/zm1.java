// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3 consumers (DelegatingConsumer, PayloadEventAdapter) implement it: an event consumer.
package yads;

public interface zm1 {
    void a(mo target, s63 info);
}
