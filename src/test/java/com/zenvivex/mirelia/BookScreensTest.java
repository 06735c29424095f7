package com.zenvivex.mirelia;

import static com.zenvivex.mirelia.CatalogScreensTest.clickId;
import static com.zenvivex.mirelia.CatalogScreensTest.clickText;
import static com.zenvivex.mirelia.CatalogScreensTest.texts;
import static com.zenvivex.mirelia.CatalogScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.billing.PreferenceStore;
import app.book.BookFragment;
import app.chapters.PlayerFragment;
import app.mybooks.FavoritesFragment;
import app.ui.author.AuthorFragment;
import authorbooks.AuthorBooksFragment;
import app.injection.SingletonComponentImpl;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import search.SearchFragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.widget.SearchView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager;
import com.zenvivex.mirelia.ui.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** Search, the book page and the author pages, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class BookScreensTest extends AppRunner {
    private MainActivity main;
    private View page;

    private static void waitIn(View root, String... wanted) {
        waitUntil(() -> visibleTexts(root).containsAll(List.of(wanted)));
    }

    @Test
    public void searchFindsEachKindOnItsTabSuggestsByPrefixAndShowsNoMatch() {
        main = start(null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        idleFor(300);
        page = main.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
        // The search screen's menu puts the search field in the toolbar.
        SearchView search = ((SearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getSearchView();
        // Typing asks for titles that begin with the letters.
        search.setQuery("orch", false);
        waitIn(page, "Orchard of Ash", "The Glass Orchard");
        submit(search, "lund");
        waitIn(page, "Stars in Your Pocket");
        tab(1);
        waitIn(page, "Atoms for Beginners");
        tab(2);
        // People are listed with the first and last name on two lines.
        waitIn(page, "Peter\nLund");
        submit(search, "ross");
        tab(3);
        waitIn(page, "Elena\nRoss");
        submit(search, "zzzz");
        waitIn(page, main.getString(R.string.nothing_found));
    }

    @Test
    public void bookPageShowsDetailsRecommendationsAndTogglesTheFavourite() throws IOException {
        main = start("author/2/Jonas");
        clickText(main, "The Quiet Harbour Murders");
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BookFragment);
        waitFor(main, "The Quiet Harbour Murders");
        // Its author and narrator, in the labels' own wording.
        waitUntil(() -> String.join("\n", texts(main)).contains("Jonas Adler")
                && String.join("\n", texts(main)).contains("Tomas Veld"));
        // The book's recommendations: the other mystery of the same genre.
        waitFor(main, "Fog over Lindenfeld");
        clickId(main, R.id.favorite);
        waitUntil(() -> favourites().contains("103"));
        waitUntil(() -> favouriteReads(R.string.remove_from_favorites));
        // My books' favourites list it, and open its page again, where the toggle removes it.
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.nav_my_books);
        clickText(main, main.getString(R.string.all_books));
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FavoritesFragment);
        clickText(main, "The Quiet Harbour Murders");
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BookFragment
                && favouriteReads(R.string.remove_from_favorites));
        clickId(main, R.id.favorite);
        waitUntil(() -> !favourites().contains("103"));
    }

    @Test
    public void bookPageSharesAndWithASubscriptionDownloadsAndListens() {
        main = start("book/103");
        waitUntil(() -> page() != null && page().getLoadingIndicator() != null);
        shadowOf(main).clickMenuItem(R.id.action_share);
        // The shared image's cover comes through Picasso, which hands it over after a delay on the device clock.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("The Quiet Harbour Murders"));
        // The favourite makes the app's account; the account then buys a subscription on the site,
        // and the app, opened again, learns of it.
        clickId(main, R.id.favorite);
        waitUntil(() -> favourites().contains("103"));
        server.subscribe(preferences().getAccessToken(), System.currentTimeMillis() + 30 * 86400000L);
        main = start("book/103");
        waitUntil(() -> preferences().isSubscriptionActive() && page() != null && page().getLoadingIndicator() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        page().getLoadingIndicator().performClick();
        waitUntil(() -> downloadStarted(103));
        clickId(main, R.id.floating_play_button);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.player_layout) instanceof PlayerFragment);
    }

    @Test
    public void authorPageShowsTheAuthorAndBooksAndShowAllListsThem() {
        main = start("author/1/Clara");
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AuthorFragment);
        waitFor(main, "Clara Wendt", "The Glass Orchard", "Orchard of Ash", "Letters from the Orchard");
        View audiobooks = (View) CatalogScreensTest.find(CatalogScreensTest.screen(main),
                main.getString(R.string.audiobooks)).getParent();
        assertTrue(audiobooks.performClick());
        idleFor(300);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AuthorBooksFragment);
        waitFor(main, "The Glass Orchard", "Orchard of Ash");
        assertFalse(texts(main).contains("Letters from the Orchard"));
    }

    @Test
    public void authorsShowAllPagesThroughTheirBooks() {
        main = start("author/9/Ada");
        waitFor(main, "Ada Brenner", "Letters, Volume 1");
        ((View) CatalogScreensTest.find(CatalogScreensTest.screen(main), main.getString(R.string.audiobooks)).getParent()).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AuthorBooksFragment);
        // A page holds 20 of the author's 24 books; the list fetches the second page as it nears the end.
        androidx.recyclerview.widget.RecyclerView list = CatalogScreensTest.screen(main).findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 24);
        list.scrollToPosition(23);
        waitFor(main, "Letters, Volume 24");
    }

    /** Typed, then sent with the enter key, as a user does: the full search comes after the prefix one. */
    private static void submit(SearchView search, String query) {
        search.setQuery(query, false);
        idleFor(500);
        search.setQuery(query, true);
    }

    private void tab(int index) {
        TabLayout tabs = page.findViewById(R.id.tab_layout);
        tabs.getTabAt(index).select();
        idleFor(300);
    }

    private boolean favouriteReads(int description) {
        return main.getString(description).equals(
                CatalogScreensTest.screen(main).findViewById(R.id.favorite).getContentDescription().toString());
    }

    /** The book page once its book is bound. */
    private BookFragment page() {
        Object top = main.getSupportFragmentManager().findFragmentById(R.id.container);
        return top instanceof BookFragment && ((BookFragment) top).getBook() != null ? (BookFragment) top : null;
    }

    /** Whether the app asked its download service for the book. */
    private static boolean downloadStarted(int book) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(DownloadManager.class.getName()) && "dlmgr.download".equals(i.getAction())
                    && i.getStringExtra("dlmgr.book").contains("\"id\":" + book)) {
                return true;
            }
        }
        return false;
    }

    private static SingletonComponentImpl graph() {
        return (SingletonComponentImpl) ((GeneratedComponentManagerHolder) RuntimeEnvironment.getApplication()).generatedComponent();
    }

    private static PreferenceStore preferences() {
        return (PreferenceStore) graph().preferenceStoreProvider.get();
    }

    /** The user's favourites list as the replacement server keeps it, asked with the app's own token. */
    private static String favourites() {
        try {
            return CatalogScreensTest.call("GET", "client-api/playlist/favorites/list", preferences().getAccessToken());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
