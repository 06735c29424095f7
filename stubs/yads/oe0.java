// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/ObjectFactory uses it: its kind 0 value, a new zd0 here.
package yads;

public class oe0 {
    public static Object a() {
        return new zd0();
    }
}
