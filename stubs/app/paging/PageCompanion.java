// Stand-in for an androidx.paging internal (the library keeps it internal), under the name that
// app/paging/TransformablePage's companion makes one of: a holder of its kind.
package app.paging;

public class PageCompanion {
    public final int kind;

    public PageCompanion(int kind) {
        this.kind = kind;
    }
}
