// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/PlaybackHelper uses it: the shared result value it hands back.
package yads;

public class rk0 {
    public static final rk0 a = new rk0();
}
