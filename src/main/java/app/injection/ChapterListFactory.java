/*
 * Assisted factory for the player screen: for each book it builds a PlayerViewModel through
 * AssistedViewModelFactory, handing over itself and the book.
 */
package app.injection;

import app.chapters.PlayerViewModel;
import app.ui.author.AssistedViewModelFactory;

import com.zenvivex.mirelia.infrastructure.models.Book;

public final class ChapterListFactory implements PlayerFragmentBinding {
  public final ProviderSwitch switchProvider;

  public ChapterListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }

  /**
   * The player screen's view model for a book.
   */
  @Override
  public PlayerViewModel create(Book book) {
    // Each call makes a new AssistedViewModelFactory, so nothing is shared between calls here.
    return new AssistedViewModelFactory(this, book).create(PlayerViewModel.class);
  }
}
