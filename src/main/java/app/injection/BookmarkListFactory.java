package app.injection;

import app.chapters.BookPlayerViewModel;
import app.ui.author.AssistedViewModelFactory;

import com.zenvivex.mirelia.infrastructure.models.Book;

/**
 * Keeps the ProviderSwitch that created it and reaches the components through it. As the bookmarks
 * tab's assisted factory it builds the book's BookPlayerViewModel.
 */
public final class BookmarkListFactory implements ChaptersFragmentBinding {
  public final ProviderSwitch switchProvider;

  public BookmarkListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }

  @Override
  public BookPlayerViewModel create(Book book) {
    return new AssistedViewModelFactory(this, book).create(BookPlayerViewModel.class);
  }
}
