// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/SourceAccessors uses it: the data source it is handed (it calls nothing on it).
package yads;

public class im1 {
}
