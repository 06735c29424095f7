// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3 helpers (PlaybackHelper, SourceAccessors) use it: a value they pass or return
// (they call nothing on it).
package yads;

public class mx0 {
}
