package app.injection;

import app.chapters.BookPlayerViewModel;

import com.zenvivex.mirelia.infrastructure.models.Book;

/**
 * Assisted factory of the bookmarks tab's view model (ChaptersFragment): the book is the assisted
 * argument; the bookmarks store comes from the graph.
 */
public interface ChaptersFragmentBinding {
  BookPlayerViewModel create(Book book);
}
