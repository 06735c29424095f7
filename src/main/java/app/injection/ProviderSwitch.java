/*
 * Provider that creates factory objects by number. switchId 0 selects the fragment-scoped group,
 * indices 0 to 19; any other switchId selects the service group, indices 0 to 2. Each get returns
 * a new factory that holds this switch, and through it the factory reaches the application
 * component and the component that made the switch. An index outside its group's range throws
 * AssertionError carrying the index.
 */
package app.injection;

import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.Provider;

public final class ProviderSwitch implements Provider {

  public final SingletonComponentImpl singletonComponent;
  public final GeneratedComponent component;
  public final int index;
  public final int switchId;

  /**
   * Parameter order is component, then index, then switchId: new ProviderSwitch(c, this, 1, 1) is
   * index 1 of the service group, a PlaybackTaskFactory.
   */
  public ProviderSwitch(
          SingletonComponentImpl singletonComponent, GeneratedComponent component, int index, int switchId) {
    this.switchId = switchId;
    this.singletonComponent = singletonComponent;
    this.component = component;
    this.index = index;
  }

  /**
   * The fragment component a fragment-scoped factory was made in (switchId 0).
   */
  public final GeneratedComponent getFragmentComponent() {
    return component;
  }

  // switchId 0 creates the fragment-scoped factories, any other value the service-scoped ones.
  @Override
  public final Object get() {
    // No caching here: a second get with the same numbers returns a second object. Callers that
    // need one instance wrap the switch, as ServiceComponentImpl does with SingleCheck.
    switch (switchId) {
      case 0:
        switch (index) {
          case 0:
            return new BookListFactory(this);

          case 1:
            return new AuthorListFactory(this);

          case 2:
            return new GenreListFactory(this);

          case 3:
            return new CollectionListFactory(this);

          case 4:
            return new ChapterListFactory(this);

          case 5:
            return new BannerListFactory(this);

          case 6:
            return new ReviewListFactory(this);

          case 7:
            return new SeriesListFactory(this);

          case 8:
            return new ReaderListFactory(this);

          case 9:
            return new SearchListFactory(this);

          case 10:
            return new HistoryListFactory(this);

          case 11:
            return new DownloadListFactory(this);

          case 12:
            return new BookmarkListFactory(this);

          case 13:
            return new PlaylistFactory(this);

          case 14:
            return new SubscriptionListFactory(this);

          case 15:
            return new SettingsListFactory(this);

          case 16:
            return new ProfileListFactory(this);

          case 17:
            return new FeedListFactory(this);

          case 18:
            return new ShelfListFactory(this);

          case 19:
            return new TrackListFactory(this);

          default:
            throw new AssertionError(index);
        }

      default:
        switch (index) {
          case 0:
            return new DownloadTaskFactory(this);

          case 1:
            return new PlaybackTaskFactory(this);

          case 2:
            return new NotificationTaskFactory(this);

          default:
            throw new AssertionError(index);
        }
    }
  }
}
