// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/PayloadEventAdapter uses it: the handler it hands each event to, with its payload.
package yads;

public interface ry {
    void a(Object payload, mo target, s63 info);
}
