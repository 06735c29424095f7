/*
 * Pushes values from the author fragment's flows into its AuthorPageAdapter, and variant picks
 * which flow an instance serves: 0 handles ebook pairs, 1 handles audiobook pairs, and any other
 * value handles an Author. For the two list variants, emit replaces the list and scroll position
 * and refreshes the section. It sends a row insert or removal only when the list changes between
 * empty and non-empty. Every branch returns Unit.INSTANCE, so emit never suspends.
 */
package app.ui.author;

import app.collections.AuthorPageAdapter;
import app.collections.BookListAdapter;

import com.zenvivex.mirelia.infrastructure.models.Author;

import java.util.Collection;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class AuthorStateCollector implements FlowCollector {
    public final int variant;
    public final AuthorFragment owner;

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object value, Continuation continuation) {
        switch (this.variant) {
            case 0:
                Pair pair = (Pair) value;
                AuthorPageAdapter authorPageAdapter = this.owner.getAdapter();
                List list = (List) pair.getFirst();
                // The pair's first value is the new list and its second the total, which is stored as ebooksScrollPosition.
                int intValue = ((Number) pair.getSecond()).intValue();
                Collection oldBooks = authorPageAdapter.getEbooks();
                // Emptiness has to be read before setEbooks replaces the list, otherwise an empty
                // to non-empty change would go unseen and no row would be inserted.
                boolean wasEmpty = oldBooks == null || oldBooks.isEmpty();
                authorPageAdapter.setEbooks(list);
                authorPageAdapter.setEbooksScrollPosition(intValue);
                authorPageAdapter.getEbooksSection().setBooks(authorPageAdapter.getEbooks(), true);
                Collection newBooks = authorPageAdapter.getEbooks();
                boolean isEmpty = newBooks == null || newBooks.isEmpty();
                // The books row sits after the other books row when that one is shown
                if (!isEmpty || !wasEmpty) {
                    if (isEmpty) {
                        if (!wasEmpty) {
                            Collection otherBooks = authorPageAdapter.getAudiobooks();
                            if (!(otherBooks == null || otherBooks.isEmpty())) {
                                // Example: audiobooks are shown and the ebooks drop from 4 items
                                // to none, so the ebooks row at position 2 is removed; without
                                // audiobooks that row sits at 1.
                                authorPageAdapter.notifyItemRemoved(2);
                            } else {
                                authorPageAdapter.notifyItemRemoved(1);
                            }
                        }
                    } else if (wasEmpty) {
                        Collection otherBooks = authorPageAdapter.getAudiobooks();
                        if (!(otherBooks == null || otherBooks.isEmpty())) {
                            authorPageAdapter.notifyItemInserted(2);
                        } else {
                            authorPageAdapter.notifyItemInserted(1);
                        }
                    }
                }
                return Unit.INSTANCE;
            case 1:
                Pair otherPair = (Pair) value;
                AuthorPageAdapter otherPageAdapter = this.owner.getAdapter();
                List otherList = (List) otherPair.getFirst();
                int otherTotal = ((Number) otherPair.getSecond()).intValue();
                Collection oldOther = otherPageAdapter.getAudiobooks();
                boolean otherWasEmpty = oldOther == null || oldOther.isEmpty();
                otherPageAdapter.setAudiobooks(otherList);
                otherPageAdapter.setAudiobooksScrollPosition(otherTotal);
                otherPageAdapter.getAudiobooksSection().setBooks(otherPageAdapter.getAudiobooks(), true);
                Collection newOther = otherPageAdapter.getAudiobooks();
                boolean otherIsEmpty = newOther == null || newOther.isEmpty();
                // Audiobook rows are always at position 1, under the header, so unlike the ebooks
                // branch this one never checks the other list.
                if (!otherIsEmpty || !otherWasEmpty) {
                    if (otherIsEmpty) {
                        if (!otherWasEmpty) {
                            otherPageAdapter.notifyItemRemoved(1);
                        }
                    } else if (otherWasEmpty) {
                        otherPageAdapter.notifyItemInserted(1);
                    }
                }
                return Unit.INSTANCE;
            default:
                Author author = (Author) value;
                AuthorFragment authorFragment = this.owner;
                authorFragment.setAuthor(author);
                // The header at position 0 is refreshed only while router is non-null; inject
                // fills router, so an Author emitted earlier is stored on the fragment but not
                // pushed to the adapter.
                if (authorFragment.router != null) {
                    AuthorPageAdapter headerAdapter = authorFragment.getAdapter();
                    headerAdapter.setAuthor(author);
                    headerAdapter.notifyItemChanged(0);
                }
                return Unit.INSTANCE;
        }
    }

    /**
     * variant must match the flow this collector is attached to, because emit casts the value by
     * it and a mismatch throws ClassCastException.
     */
    public AuthorStateCollector(AuthorFragment authorFragment, int i) {
        this.variant = i;
        this.owner = authorFragment;
    }
}
