/*
 * Immutable titled list. The constructor takes the title first and stores the list reference
 * without copying it.
 */
package app.playback.model;

import java.util.Collections;

import java.util.List;

public final class TitledList {
    public static final int EMPTY = 0;
    public final List items;
    public final String title;

    static {
        Collections.unmodifiableList(new TitledListBuilder().items);
    }

    public TitledList(String str, List list) {
        this.title = str;
        this.items = list;
    }
}
