package app.injection;

import app.chapters.PlayerViewModel;

import com.zenvivex.mirelia.infrastructure.models.Book;

/**
 * Assisted factory of the player screen's view model (PlayerFragment, through BaseScreenFragment):
 * the book is the assisted argument; everything else comes from the graph.
 */
public interface PlayerFragmentBinding {
  PlayerViewModel create(Book book);
}
