package app.injection;

import app.ads.PlayerEntryPoint;
import app.ui.author.FragmentEntryPoint;
import app.mybooks.ListFragmentEntryPoint;
import app.mybooks.SettingsFragmentEntryPoint;
import app.mybooks.DetailFragmentEntryPoint;
import app.mybooks.PlayerFragmentEntryPoint;
import app.noteworthy.InstallInEntryPoint;
import app.collection.CollectionFragmentEntryPoint;
import app.collection.ViewEntryPoint;
import app.chapters.ChaptersFragmentEntryPoint;
import app.chapters.ViewModelEntryPoint;
import app.login.ApiFragmentEntryPoint;
import app.login.UserFragmentEntryPoint;
import app.login.TrackFragmentEntryPoint;
import app.login.RepoFragmentEntryPoint;
import app.reader.ReaderEntryPoint;
import app.book.BookEntryPoint;
import authorbooks.AuthorBooksEntryPoint;
import app.browse.BrowseFragmentEntryPoint;
import app.browse.BrowseListEntryPoint;
import app.browse.BrowsePageEntryPoint;
import app.ui.fragment.CatalogFragmentEntryPoint;
import app.ui.fragment.HomeFragmentEntryPoint;
import app.ui.fragment.TabsFragmentEntryPoint;
import app.ui.fragment.PagerFragmentEntryPoint;
import app.ui.fragment.GridFragmentEntryPoint;
import app.ui.fragment.DialogFragmentEntryPoint;
import app.ui.fragment.SheetFragmentEntryPoint;
import app.ui.fragment.WebFragmentEntryPoint;
import app.ui.fragment.InfoFragmentEntryPoint;
import search.SearchFragmentEntryPoint;
import search.SearchResultsEntryPoint;
import search.SearchHistoryEntryPoint;
import search.SearchSuggestionsEntryPoint;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Declares every fragment entry point, plus Hilt's fragment, view-builder and view model factory
 * entry points. Hilt reaches each one by casting the component. An interface removed here
 * therefore fails only when a fragment asks for it, as a ClassCastException at run time. A new
 * fragment entry point must be added to this list to be reachable.
 */
@SuppressWarnings("MissingClassJavadoc")
public abstract class FragmentComponentBase
    implements PlayerEntryPoint, AuthorBooksEntryPoint, FragmentEntryPoint,
        BookEntryPoint, BrowseFragmentEntryPoint, BrowseListEntryPoint, BrowsePageEntryPoint,
        CollectionFragmentEntryPoint, ViewEntryPoint, CatalogFragmentEntryPoint,
        HomeFragmentEntryPoint, TabsFragmentEntryPoint, PagerFragmentEntryPoint,
        GridFragmentEntryPoint, DialogFragmentEntryPoint, SheetFragmentEntryPoint,
        WebFragmentEntryPoint, InfoFragmentEntryPoint, ListFragmentEntryPoint,
        SettingsFragmentEntryPoint, DetailFragmentEntryPoint,
        PlayerFragmentEntryPoint, InstallInEntryPoint,
        ChaptersFragmentEntryPoint, ViewModelEntryPoint, ApiFragmentEntryPoint, UserFragmentEntryPoint,
        TrackFragmentEntryPoint, RepoFragmentEntryPoint, ReaderEntryPoint, SearchFragmentEntryPoint,
        SearchResultsEntryPoint, SearchHistoryEntryPoint, SearchSuggestionsEntryPoint,
        FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint,
        ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
}
