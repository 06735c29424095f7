package com.zenvivex.mirelia;

import static com.zenvivex.mirelia.CatalogScreensTest.clickId;
import static com.zenvivex.mirelia.CatalogScreensTest.texts;
import static com.zenvivex.mirelia.CatalogScreensTest.textsOfRow;
import static com.zenvivex.mirelia.CatalogScreensTest.waitFor;
import static org.junit.Assert.assertFalse;

import app.billing.PreferenceStore;
import app.injection.SingletonComponentImpl;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import java.io.IOException;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import search.SearchFragment;

import android.view.View;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.tabs.TabLayout;
import com.zenvivex.mirelia.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        main = startMain(null).get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        idleFor(300);
        page = main.getSupportFragmentManager().findFragmentByTag(SearchFragment.Companion.getTAG()).requireView();
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.topAppBar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Typing asks for titles that begin with the letters.
        search.setQuery("orch", false);
        waitIn(page, "Orchard of Ash", "The Glass Orchard");
        search.setQuery("lund", true);
        waitIn(page, "Stars in Your Pocket");
        tab(1);
        waitIn(page, "Atoms for Beginners");
        tab(2);
        waitIn(page, "Peter Lund");
        search.setQuery("ross", true);
        tab(3);
        waitIn(page, "Elena Ross");
        search.setQuery("zzzz", true);
        waitIn(page, main.getString(R.string.nothing_found));
    }

    @Test
    public void bookPageShowsDetailsRecommendationsAndTogglesTheFavourite() throws IOException {
        main = startMain("book/103/x").get();
        waitFor(main, "The Quiet Harbour Murders", "Jonas Adler", "Tomas Veld");
        // The book's recommendations: the other mystery of the same genre.
        waitFor(main, "Fog over Lindenfeld");
        clickId(main, R.id.favorite);
        waitUntil(() -> favourites().contains("103"));
        waitUntil(() -> main.getString(R.string.remove_from_favorites)
                .equals(main.findViewById(R.id.favorite).getContentDescription().toString()));
        clickId(main, R.id.favorite);
        waitUntil(() -> !favourites().contains("103"));
    }

    @Test
    public void authorPageShowsTheAuthorAndBooksAndShowAllListsThem() {
        main = startMain("author/1/Clara").get();
        waitFor(main, "Clara Wendt", "The Glass Orchard", "Orchard of Ash", "Letters from the Orchard");
        View audiobooks = (View) CatalogScreensTest.find(main.getWindow().getDecorView(),
                main.getString(R.string.audiobooks)).getParent();
        audiobooks.performClick();
        idleFor(300);
        waitUntil(() -> textsOfRow(main, main.getString(R.string.audiobooks)).isEmpty());
        waitFor(main, "The Glass Orchard", "Orchard of Ash");
        assertFalse(texts(main).contains("Letters from the Orchard"));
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
