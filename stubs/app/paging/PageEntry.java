// Stand-in for an androidx.paging internal (the library keeps it internal), under the name that
// app/paging/KeyedPage extends: an entry at an index that gives its key.
package app.paging;

public abstract class PageEntry {
    public final int index;

    public PageEntry(int index) {
        this.index = index;
    }

    public abstract Object getKey();
}
