package com.zenvivex.mirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.browse.CatalogTabsFragment;
import app.browse.GenreContainerFragment;
import app.collection.CollectionsFragment;
import app.billing.ContentType;
import app.noteworthy.NoteworthyFragment;
import app.misc.ApiConfig;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenvivex.mirelia.ui.MainActivity;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The noteworthy feed, the catalogue, genres and collections, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class CatalogScreensTest extends AppRunner {
    private MainActivity main;

    @Test
    public void noteworthyFeedListsEditorsChoiceCollectionsAndRecommendations() {
        main = start(null);
        waitFor(main, "Weekend Picks", "Learn Something New");
        // The listening-now shelf holds the editors' choice; the list under it the recommendations.
        waitUntil(() -> textsOfRow(main, main.getString(R.string.listening_now_title)).contains("Stars in Your Pocket"));
        waitFor(main, "A Short History of Salt", "Fog over Lindenfeld");
    }

    @Test
    public void catalogueShowsGenresAndAGenreItsSubgenresPageAndSortedCharts() throws IOException {
        main = start(null);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.nav_catalog);
        waitFor(main, "Fiction", "Science", "Children");
        clickText(main, "Fiction");
        waitFor(main, "Fantasy", "Mystery");
        // Another listener plays the less popular mystery now: the two charts order it apart.
        listenAsAnotherUser(104);
        clickText(main, "Mystery");
        waitFor(main, "Harbour Mysteries", "The Quiet Harbour Murders", "Fog over Lindenfeld");
        List<String> now = texts(main);
        assertTrue(now.indexOf("Fog over Lindenfeld") < now.indexOf("The Quiet Harbour Murders"));
        clickId(main, R.id.image_button);
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.popular));
        waitUntil(() -> texts(main).contains(main.getString(R.string.popular)));
        waitUntil(() -> texts(main).indexOf("The Quiet Harbour Murders") >= 0
                && texts(main).indexOf("The Quiet Harbour Murders") < texts(main).indexOf("Fog over Lindenfeld"));
    }

    @Test
    public void eBookCatalogueAndGenrePageKeepTheirTypeWhenRecreated() {
        main = start(null);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.nav_catalog);
        waitFor(main, "Science");
        ((ViewPager2) screen(main).findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // The e-books tab lists the genres that hold e-books: no Children.
        View ebookTab = main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().findFragmentByTag("f1").getView();
        waitUntil(() -> visibleTexts(ebookTab).equals(List.of("Fiction", "Science")));
        main = recreate();
        // The e-books page that the system restored opens Science for e-books: no audiobook's History.
        Fragment tabs = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CatalogTabsFragment).findFirst().get();
        View science = find(tabs.getChildFragmentManager().findFragmentByTag("f1").getView(), "Science");
        while (!science.hasOnClickListeners()) {
            science = (View) science.getParent();
        }
        assertTrue(science.performClick());
        waitFor(main, "Popular science");
        assertFalse(texts(main).contains("History"));
        // The genre page restored from its saved state lists the e-book subgenres again.
        FragmentManager manager = main.getSupportFragmentManager();
        showRestored(main, manager, manager.findFragmentById(R.id.container), new GenreContainerFragment());
        waitFor(main, "Popular science");
        assertFalse(texts(main).contains("History"));
    }

    @Test
    public void collectionShowsItsBooks() {
        main = start("collection/3");
        waitFor(main, "Stars in Your Pocket", "A Short History of Salt", "The Little Lighthouse",
                "Knights of the Northern March");
    }

    @Test
    public void collectionsRowOpensTheWholeCollectionsList() {
        main = start(null);
        waitFor(main, "Weekend Picks");
        // The row shows four; its trailing entry names the total and opens the whole list.
        RecyclerView row = (RecyclerView) find(screen(main), "Weekend Picks").getParent().getParent();
        row.scrollToPosition(row.getAdapter().getItemCount() - 1);
        idleFor(200);
        clickText(main, main.getResources().getQuantityString(R.plurals.collections, 25, 25));
        // The list writes the names in capitals; a page holds 20, and scrolling down fetches the rest.
        waitFor(main, "THE ORCHARD CYCLE", "LEARN SOMETHING NEW", "WINTER EVENINGS");
        RecyclerView list = screen(main).findViewById(R.id.list_view);
        list.scrollToPosition(19);
        waitUntil(() -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(24);
        waitFor(main, "READING LIST 20");
    }

    @Test
    public void eBookFeedAndItsCollectionsListKeepTheirTypeWhenRestored() {
        main = start(null);
        waitFor(main, "Weekend Picks");
        FragmentManager manager = main.getSupportFragmentManager();
        // The e-books feed restored from its saved state, as after the process was ended, shows e-books only.
        FragmentManager pages = manager.findFragmentById(R.id.container).getChildFragmentManager();
        waitUntil(() -> pages.findFragmentByTag("f2") != null);
        showRestored(main, pages, pages.findFragmentByTag("f2"), new NoteworthyFragment());
        waitFor(main, "The Clockmaker's Alibi", "Atoms for Beginners");
        assertFalse(texts(main).contains("Stars in Your Pocket"));
        // The e-book collections list (the feed's "all collections") restored from its saved state.
        main.router.openProductList(-1, ContentType.EBOOKS);
        waitFor(main, "THE ORCHARD CYCLE", "WINTER EVENINGS");
        showRestored(main, manager, manager.findFragmentById(R.id.container), new CollectionsFragment());
        waitFor(main, "THE ORCHARD CYCLE", "WINTER EVENINGS");
        assertFalse(texts(main).contains("WEEKEND PICKS"));
    }

    @Test
    public void unreachableServerShowsTheFeedsLoadError() {
        System.setProperty(ApiConfig.BASE_PROPERTY, "http://127.0.0.1:1/");
        try {
            main = start(null);
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                    && ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.failed_to_load_data)));
        } finally {
            System.setProperty(ApiConfig.BASE_PROPERTY, server.baseUrl());
        }
    }

    /** A new instance of the screen given its saved state, as the system restores it, shown as the screen. */
    private static void showRestored(MainActivity main, FragmentManager owner, Fragment saved, Fragment fresh) {
        fresh.setInitialSavedState(owner.saveFragmentInstanceState(saved));
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, fresh).commitNow();
    }

    // ---- helpers shared with BookScreensTest ----

    /** The screen on top: the last fragment put in MainActivity's container (the tabs add theirs over the last). */
    static View screen(Activity activity) {
        Fragment top = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
        return top != null && top.getView() != null ? top.getView() : activity.getWindow().getDecorView();
    }

    static List<String> texts(Activity activity) {
        return visibleTexts(screen(activity));
    }

    static void waitFor(Activity activity, String... wanted) {
        waitUntil(() -> texts(activity).containsAll(List.of(wanted)));
    }

    /** The texts of the list row whose title label reads title. */
    static List<String> textsOfRow(Activity activity, String title) {
        TextView label = find(screen(activity), title);
        return label == null ? List.of() : visibleTexts((View) label.getParent());
    }

    /** Taps the shown text as a user does: its row in a list, or its nearest clickable view. */
    static void clickText(Activity activity, String text) {
        waitUntil(() -> find(screen(activity), text) != null);
        View view = find(screen(activity), text);
        while (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idleFor(200);
                return;
            }
            if (view.hasOnClickListeners()) {
                break;
            }
            view = parent;
        }
        assertTrue("nothing to tap at " + text, view.performClick());
        idleFor(200);
    }

    static void clickId(Activity activity, int id) {
        waitUntil(() -> screen(activity).findViewById(id) != null);
        assertTrue(screen(activity).findViewById(id).performClick());
        idleFor(200);
    }

    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A listener on another device starts the book's stream: the replacement server counts a play now. */
    private static void listenAsAnotherUser(int book) throws IOException {
        String created = call("POST", "client-api/auth/createNewUser", null);
        String token = created.replaceAll("(?s).*\"token\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        call("GET", "client-api/requestUrl/stream/" + book + "/hls/get", token);
    }

    static String call(String method, String path, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("X-AUTH-TOKEN", token);
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
