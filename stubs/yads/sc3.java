// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/ListSetter uses it: keeps the list it was last given.
package yads;

import java.util.List;

public class sc3 {
    public List items;

    public static void a(sc3 owner, List items) {
        owner.items = items;
    }
}
