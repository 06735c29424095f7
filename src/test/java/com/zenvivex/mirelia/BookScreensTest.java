package com.zenvivex.mirelia;

import static com.zenvivex.mirelia.CatalogScreensTest.clickId;
import static com.zenvivex.mirelia.CatalogScreensTest.clickText;
import static com.zenvivex.mirelia.CatalogScreensTest.texts;
import static com.zenvivex.mirelia.CatalogScreensTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.billing.PreferenceStore;
import app.book.BookFragment;
import app.ui.author.AuthorFragment;
import authorbooks.AuthorBooksFragment;
import app.injection.SingletonComponentImpl;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import java.io.IOException;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import search.SearchFragment;

import android.view.View;
import androidx.appcompat.widget.SearchView;
import com.google.android.material.tabs.TabLayout;
import com.zenvivex.mirelia.ui.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** Issue 8: search, the book page and the author pages, driven from MainActivity. */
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
        waitUntil(() -> main.getString(R.string.remove_from_favorites)
                .equals(CatalogScreensTest.screen(main).findViewById(R.id.favorite).getContentDescription().toString()));
        clickId(main, R.id.favorite);
        waitUntil(() -> !favourites().contains("103"));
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

    /** The user's favourites list as the replacement server keeps it, asked with the app's own token. */
    private static String favourites() {
        Object store = ((SingletonComponentImpl) ((GeneratedComponentManagerHolder) RuntimeEnvironment.getApplication())
                .generatedComponent()).preferenceStoreProvider.get();
        try {
            return CatalogScreensTest.call("GET", "client-api/playlist/favorites/list", ((PreferenceStore) store).getAccessToken());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
