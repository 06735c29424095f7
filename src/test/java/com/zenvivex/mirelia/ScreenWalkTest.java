package com.zenvivex.mirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenvivex.mirelia.app.AccountScreensTest.find;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.book.BookFragment;
import app.browse.GenreContainerFragment;
import app.collection.CollectionFragment;
import app.login.LoginCodeFragment;
import com.zenvivex.mirelia.ui.MainActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import search.SearchFragment;

/**
 * The screens within three touches of the start on a phone of 360 by 740 dp, drawn with native
 * graphics: every control is reached by a real touch at its centre, and the texts that the code
 * fills have a size and lie on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest extends AppRunner {

    @Test
    public void eachWayInFromTheStartIsReachedByTouch() {
        MainActivity activity = start(null);
        View nav = activity.getBinding().bottomNavigation;
        waitUntil(() -> find(top(activity), "The Orchard Cycle") != null);
        settle();
        // the feed: a collection, then a book of a shelf and its page's play button
        tap(find(top(activity), "Audiobooks"));
        tap(find(top(activity), "All"));
        tap(find(top(activity), "The Orchard Cycle"));
        assertTrue(screen(activity) instanceof CollectionFragment);
        shows(find(top(activity), "Orchard of Ash"));
        back(activity);
        tap(find(top(activity), "The Glass Orchard"));
        assertTrue(screen(activity) instanceof BookFragment);
        shows(top(activity).findViewById(R.id.book_title));
        shows(find(top(activity), "Clara Wendt"));
        tap(top(activity).findViewById(R.id.floating_play_button));
        Fragment player = activity.getSupportFragmentManager().findFragmentByTag("PlayerFragment");
        assertNotNull(player);
        tap(player.getView().findViewById(R.id.play_toggle_button));
        back(activity);
        back(activity);
        // the catalogue: a genre, its subgenre, the genre's page
        tap(nav.findViewById(R.id.nav_catalog));
        tap(find(top(activity), "Fiction"));
        tap(find(top(activity), "Fantasy"));
        assertTrue(screen(activity) instanceof GenreContainerFragment);
        shows(find(top(activity), "Knights of the Northern March"));
        // my books, its e-books and its history
        tap(nav.findViewById(R.id.nav_my_books));
        tap(top(activity).findViewById(R.id.segment_button_ebooks));
        tap(find(top(activity), "History"));
        // the search
        tap(activity.getBinding().topAppBar.findViewById(R.id.action_search));
        ((SearchFragment) screen(activity)).getSearchView().setQuery("Orchard", true);
        waitUntil(() -> find(top(activity), "Orchard of Ash") != null);
        settle();
        shows(find(top(activity), "Orchard of Ash"));
        tap(find(top(activity), "Authors"));
        // the profile and the login by code
        tap(nav.findViewById(R.id.nav_profile));
        tap(top(activity).findViewById(R.id.login_challenge_button_layout));
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("LoginWithCodeBottomSheet");
        tap(sheet.getView().findViewById(R.id.request_login_code_layout));
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoginCodeFragment));
        View code = activity.findViewById(R.id.code_label);
        waitUntil(() -> code.isShown() && ((TextView) code).getText().length() > 0);
        settle();
        shows(code);
    }

    /** A real touch at the view's centre: the view has a size, lies in its window, and is the topmost one there to take it. */
    private static void tap(View view) {
        shows(view);
        View root = view.getRootView();
        int[] place = new int[2];
        view.getLocationInWindow(place);
        float x = place[0] + view.getWidth() / 2f;
        float y = place[1] + view.getHeight() / 2f;
        View taker = taker(root, x, y);
        assertTrue(name(view) + " is covered by " + (taker == null ? "nothing that takes touches" : name(taker)), covers(taker, view));
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Shown, with a size, and wholly inside its window. */
    private static void shows(View view) {
        assertNotNull(view);
        View root = view.getRootView();
        int[] place = new int[2];
        view.getLocationInWindow(place);
        String name = name(view);
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " lies off the screen at " + place[0] + "," + place[1],
                place[0] >= 0 && place[1] >= 0 && place[0] + view.getWidth() <= root.getWidth() && place[1] + view.getHeight() <= root.getHeight());
    }

    /** The view that a touch at x, y reaches: the topmost clickable one, children drawn last first. */
    private static View taker(View view, float x, float y) {
        int[] place = new int[2];
        view.getLocationInWindow(place);
        if (view.getVisibility() != View.VISIBLE || x < place[0] || y < place[1]
                || x >= place[0] + view.getWidth() || y >= place[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
            }
            children.sort((a, b) -> Float.compare(a.getZ(), b.getZ()));
            for (int i = children.size() - 1; i >= 0; i--) {
                View taker = taker(children.get(i), x, y);
                if (taker != null) {
                    return taker;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** Whether the taker is the view or holds it (a row that takes its title's touches). */
    private static boolean covers(View taker, View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == taker) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
    }

    /** The topmost screen of the main area: tab screens are added over each other. */
    private static View top(MainActivity activity) {
        ViewGroup container = activity.findViewById(R.id.container);
        return container.getChildAt(container.getChildCount() - 1);
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void back(MainActivity activity) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
    }

    /** Lets loads come back and runs the screen changes' animations to their end. */
    private static void settle() {
        idleFor(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idleFor(300);
    }
}
