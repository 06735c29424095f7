// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/ObjectFactory uses it: the object it makes anew on each call.
package yads;

public class zd0 {
}
