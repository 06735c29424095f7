// Stand-in for an androidx.paging internal, under the name that app/paging/CollectorAdapter hands
// on: a page event (nothing is read from it).
package app.paging;

public class PagedData {
}
