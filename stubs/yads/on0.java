// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/AppInitializer uses it: the stream it is handed (it calls nothing on it).
package yads;

public class on0 {
}
