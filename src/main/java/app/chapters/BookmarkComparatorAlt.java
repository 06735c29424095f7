package app.chapters;

import com.zenvivex.mirelia.infrastructure.models.Bookmark;

import comparisons.DoubleComparator;

import java.util.Comparator;

/**
 * Orders bookmarks by their progress value. Both arguments must be Bookmark, or a
 * ClassCastException is thrown.
 */
public final class BookmarkComparatorAlt implements Comparator {
    public final int compare(Object first, Object second) {
        return DoubleComparator.compare(((Bookmark) first).getProgress(), ((Bookmark) second).getProgress());
    }
}
