package com.zenvivex.mirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import androidx.fragment.app.Fragment;
import app.book.BookFragment;
import app.browse.CatalogTabsFragment;
import app.browse.GenreContainerFragment;
import app.collection.CollectionFragment;
import app.login.ProfileFragment;
import app.mybooks.MyBooksFragment;
import app.noteworthy.NoteworthyFragment2;
import app.ui.author.AuthorFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenvivex.mirelia.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import search.SearchFragment;

/**
 * The start (feed from the replacement server, the tabs and the search action), the
 * route intents, and the offline start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRunner {

    private static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a bottom tab and lets the transaction run. */
    private static void tab(MainActivity activity, int itemId) {
        activity.getBinding().bottomNavigation.setSelectedItemId(itemId);
        idleFor(100);
    }

    @Test
    public void startFillsFeedAndEachTabAndSearchOpenTheirScreen() {
        MainActivity activity = startMain(null).get();
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> visibleTexts(root).contains("The Orchard Cycle"));
        assertTrue(top(activity) instanceof NoteworthyFragment2);
        BottomNavigationView nav = activity.getBinding().bottomNavigation;
        assertEquals(R.id.nav_noteworthy, nav.getSelectedItemId());
        // no current book yet: the player tab is off
        assertFalse(nav.getMenu().findItem(R.id.nav_player).isEnabled());

        tab(activity, R.id.nav_catalog);
        assertTrue(top(activity) instanceof CatalogTabsFragment);
        tab(activity, R.id.nav_my_books);
        assertTrue(top(activity) instanceof MyBooksFragment);
        tab(activity, R.id.nav_profile);
        assertTrue(top(activity) instanceof ProfileFragment);
        tab(activity, R.id.nav_noteworthy);
        assertTrue(top(activity) instanceof NoteworthyFragment2);

        Menu menu = activity.getBinding().topAppBar.getMenu();
        waitUntil(() -> menu.findItem(R.id.action_search) != null);
        assertTrue(menu.performIdentifierAction(R.id.action_search, 0));
        idleFor(100);
        assertTrue(top(activity) instanceof SearchFragment);
        // back leaves the search for the tab below it
        activity.getOnBackPressedDispatcher().onBackPressed();
        idleFor(100);
        assertTrue(top(activity) instanceof NoteworthyFragment2);
    }

    @Test
    public void routeIntentsOpenBookGenreCollectionAndAuthor() {
        // a deep link at start
        ActivityController<MainActivity> controller = startMain("book/101");
        MainActivity activity = controller.get();
        waitUntil(() -> top(activity) instanceof BookFragment);
        assertEquals(101, ((BookFragment) top(activity)).getBook().getId());
        waitUntil(() -> visibleTexts(activity.getWindow().getDecorView()).contains("The Glass Orchard"));

        // a deep link while running
        deliver(controller, new Intent(Intent.ACTION_VIEW, Uri.parse("mirelia://route/genre/11")));
        waitUntil(() -> top(activity) instanceof GenreContainerFragment);
        assertEquals(11, ((GenreContainerFragment) top(activity)).getGenre().getId());

        // the route extra of a push notification
        deliver(controller, route("collection/1"));
        waitUntil(() -> top(activity) instanceof CollectionFragment);
        assertEquals(1, ((CollectionFragment) top(activity)).getCollection().getId());

        deliver(controller, route("author/1/Clara Wendt"));
        waitUntil(() -> top(activity) instanceof AuthorFragment);
        AuthorFragment author = (AuthorFragment) top(activity);
        assertEquals(1, author.getAuthor().id);
        assertEquals("Clara", author.getAuthor().firstName);
        assertEquals("Wendt", author.getAuthor().lastName);

        // a book link while running
        deliver(controller, new Intent(Intent.ACTION_VIEW, Uri.parse("mirelia://route/book/103")));
        waitUntil(() -> top(activity) instanceof BookFragment);
        assertEquals(103, ((BookFragment) top(activity)).getBook().getId());

        // routes the table does not know, or without an id, open nothing
        int depth = activity.getSupportFragmentManager().getBackStackEntryCount();
        assertFalse(activity.routeTo("shelf/1", null));
        assertFalse(activity.routeTo("genre/ ", null));
        assertFalse(activity.routeTo("book", null));
        idleFor(100);
        assertEquals(depth, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aPrefixedBookRouteWithANameOpensTheBookAndANonNumericIdIsRefused() {
        ActivityController<MainActivity> controller = startMain(null);
        MainActivity activity = controller.get();
        // a push route that carries the "route/" prefix and the book's name after its id
        deliver(controller, route("route/book/101/The Glass Orchard"));
        waitUntil(() -> top(activity) instanceof BookFragment);
        assertEquals(101, ((BookFragment) top(activity)).getBook().getId());
        // an id that is not a number opens nothing
        assertFalse(activity.routeTo("book/abc", null));
        idleFor(100);
        assertEquals(101, ((BookFragment) top(activity)).getBook().getId());
    }

    @Test
    public void offlineStartOpensMyBooksWithItsWarning() {
        System.setProperty("offline", "true");
        MainActivity activity;
        try {
            activity = startMain(null).get();
        } finally {
            System.clearProperty("offline");
        }
        assertTrue(top(activity) instanceof MyBooksFragment);
        assertEquals(View.VISIBLE, activity.getBinding().noNetworkWarning.getVisibility());
        // offline only my books and profile open; other tabs and routes other than books are refused
        tab(activity, R.id.nav_catalog);
        assertTrue(top(activity) instanceof MyBooksFragment);
        assertFalse(activity.routeTo("genre/11", null));
        idleFor(100);
        assertTrue(top(activity) instanceof MyBooksFragment);
        tab(activity, R.id.nav_profile);
        assertTrue(top(activity) instanceof ProfileFragment);
    }

    /** A new intent for the running activity, as the system hands it: pause, new intent, resume. */
    private static void deliver(ActivityController<MainActivity> controller, Intent intent) {
        controller.pause().newIntent(intent).resume();
        idleFor(100);
    }

    private static Intent route(String route) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("route", route);
    }
}
