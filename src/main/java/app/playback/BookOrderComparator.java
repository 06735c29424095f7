/*
 * Orders Book objects by the Long that each one's id maps to in positions, largest first; both
 * kind values run the same comparison.
 */
package app.playback;

import kotlin.comparisons.ComparisonsKt;

import com.zenvivex.mirelia.infrastructure.models.Book;

import java.util.Comparator;
import java.util.LinkedHashMap;

public final class BookOrderComparator implements Comparator {
    public final int kind;
    public final LinkedHashMap positions;

    public BookOrderComparator(LinkedHashMap positions, int i) {
        this.kind = i;
        this.positions = positions;
    }

    public final int compare(Object obj1, Object obj2) {
        Book book1;
        Book book2;
        switch (kind) {
            case 0: {
                book2 = (Book) obj2;
                final LinkedHashMap map;
                Integer key2 = book2.getId();
                map = this.positions;
                Long time2 = (Long) map.get(key2);
                book1 = (Book) obj1;
                // The arguments are swapped, which gives descending order: with positions {1→100,
                // 2→200}, compare(book 1, book 2) is compareValues(200, 100), which is positive,
                // so book 2 sorts first. compareValues ranks null below any value, so a book with
                // no entry sorts after every mapped book.
                return ComparisonsKt.compareValues(time2, (Long) map.get(book1.getId()));
            }
            default: {
                book2 = (Book) obj2;
                final LinkedHashMap map;
                Integer key2 = book2.getId();
                map = this.positions;
                Long time2 = (Long) map.get(key2);
                book1 = (Book) obj1;
                return ComparisonsKt.compareValues(time2, (Long) map.get(book1.getId()));
            }
        }
    }
}
