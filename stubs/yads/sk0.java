// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/PlaybackHelper uses it: the result it is handed (it calls nothing on it).
package yads;

public class sk0 {
}
