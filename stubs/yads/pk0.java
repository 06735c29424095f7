// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/SessionTask uses it: the request handed to a session (nothing is read from it).
package yads;

public class pk0 {
}
