/*
 * Orders Bookmark objects by getProgress, ascending, through compareValues, where null sorts
 * first; non-Bookmark arguments throw ClassCastException.
 */
package app.chapters;

import com.zenvivex.mirelia.infrastructure.models.Bookmark;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class BookmarkComparator implements Comparator {
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((Bookmark) first).getProgress(), ((Bookmark) second).getProgress());
    }
}
