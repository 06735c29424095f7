/*
 * Robolectric tests that start MainActivity, switch its bottom-navigation tabs and click through
 * the account screens, then check the result either on the visible views or by asking the
 * replacement server directly with the app's own token. Most tests first run startWithUser, which
 * opens book 102 and favours it so that the app has a user with an access token. The helpers
 * screen, find and bookPage then look up the shown fragment or a view by its text, and call reads
 * the server state. Waiting is done by polling conditions with waitUntil or runClockUntil, with
 * only a few short idleFor pauses.
 */
package com.zenvivex.mirelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.book.BookFragment;
import app.injection.SingletonComponentImpl;
import app.login.LoginCodeFragment;
import com.zenvivex.mirelia.AppRunner;
import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.models.User;
import com.zenvivex.mirelia.ui.MainActivity;
import com.zenvivex.mirelia.ui.feedback.FeedbackActivity;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My books, profile, login by code, purchases and feedback, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppRunner {

    @Test
    public void myBooksShowsRecentAndFavouriteBooks() throws IOException {
        MainActivity main = startWithUser();
        // The history entry for 103 is written straight to the server, so the list has a book
        // besides 102, which startWithUser favoured.
        call("POST", "playlist/history/add/103");
        main.getBinding().bottomNavigation.setSelectedItemId(R.id.nav_my_books);
        View root = main.getWindow().getDecorView();
        // The shelves stand one under another, taller than the screen: the list is scrolled
        // through, as a user would, and back to its top at its end.
        java.util.Set<String> seen = new java.util.HashSet<>();
        // Each poll adds the texts seen so far to the set, so a title that has already scrolled
        // out of view still counts towards the condition.
        waitUntil(() -> {
            seen.addAll(visibleTexts(root));
            androidx.recyclerview.widget.RecyclerView list = root.findViewById(R.id.empty_state_recycle_view);
            // The list view may not exist until the tab's fragment is created; returning false
            // lets the wait try again.
            if (list == null) {
                return false;
            }
            // canScrollVertically(1) asks whether the list can move further down. Steps of half a
            // height make each view overlap the one before, so no row is skipped between two
            // polls.
            if (list.canScrollVertically(1)) {
                list.scrollBy(0, list.getHeight() / 2);
            } else {
                list.scrollToPosition(0);
            }
            return seen.contains("The Quiet Harbour Murders") && seen.contains("Orchard of Ash");
        });
    }

    @Test
    public void favouritesRemovesBook() throws IOException {
        MainActivity main = startWithUser();
        main.getBinding().bottomNavigation.setSelectedItemId(R.id.nav_my_books);
        View root = main.getWindow().getDecorView();
        // find only matches a visible TextView whose text is exactly "All books", and it skips
        // hidden subtrees.
        waitUntil(() -> find(root, "All books") != null);
        find(root, "All books").performClick();
        // Both the newest FavoritesFragment with a view and the favourite button inside it must
        // exist before the click.
        waitUntil(() -> screen(main, "FavoritesFragment") != null
                && screen(main, "FavoritesFragment").getView().findViewById(R.id.favorite) != null);
        // findViewById returns the first matching view in the tree, so this clicks the favourite
        // button of the first item found. The check below expects that item to be book 102.
        screen(main, "FavoritesFragment").getView().findViewById(R.id.favorite).performClick();
        // The server's favourites list is read as raw text, and the wait ends once "102" no longer
        // appears in it.
        waitUntil(() -> !call("GET", "playlist/favorites/list").contains("102"));
    }

    @Test
    public void profileSavesPushSetting() {
        MainActivity main = startWithUser();
        main.getBinding().bottomNavigation.setSelectedItemId(R.id.nav_profile);
        View root = main.getWindow().getDecorView();
        // The switch is enabled once the profile has the account's merchant id.
        waitUntil(() -> root.findViewById(R.id.notifications_switch) != null
                && root.findViewById(R.id.notifications_switch).isEnabled());
        TextView push = root.findViewById(R.id.notifications_switch);
        // The expected value is the opposite of the switch's state before the click, so the test
        // works whichever way the account starts.
        boolean wanted = !((android.widget.CompoundButton) push).isChecked();
        push.performClick();
        // The match is on JSON with no spaces. For example, a switch that was off before the click
        // must give "receive_push_notifications":true.
        waitUntil(() -> call("GET", "settings").contains("\"receive_push_notifications\":" + wanted));
    }

    @Test
    public void loginByCodeCompletesAndProfileShowsAccount() {
        // No book page is opened and no favourite is added, so nothing creates a user before the
        // login starts.
        MainActivity main = startMain(null).get();
        View root = main.getWindow().getDecorView();
        TextView code = requestLoginCode(main);
        // The challenge is completed on the server with exactly the text the code screen shows.
        server.completeChallenge(code.getText().toString());
        // The screen polls every 5 seconds; the site token then logs the account in.
        runClockUntil(() -> user().isSiteAccount() && user().getAccessToken() != null);
        // The regex keeps only the captured merchant_id from the raw settings body. If the key is
        // absent, replaceAll leaves the whole body unchanged.
        String merchant = call("GET", "settings").replaceAll(".*\"merchant_id\":\"([^\"]+)\".*", "$1");
        // Any visible text containing the merchant id is enough, so a label with extra words
        // around the id still matches.
        waitUntil(() -> visibleTexts(root).stream().anyMatch(t -> t.contains(merchant)));
    }

    @Test
    public void aLostPollKeepsTheLoginCodeValid() {
        MainActivity main = startMain(null).get();
        View root = main.getWindow().getDecorView();
        TextView code = requestLoginCode(main);
        // The fragment object is kept so that its scope value can be compared across polls.
        LoginCodeFragment screen = (LoginCodeFragment) screen(main, "LoginCodeFragment");
        // The site's host fails one poll; the code stays valid and the next poll logs the account in.
        Object before = screen.getScope$mirelia();
        // From here the server fails requests to this challenge's info path. The scope value read
        // just before is what the wait below compares against.
        server.failMedia("/api/challengeAuth/info/" + code.getText());
        // The wait needs a scope other than the one read before, and that scope must be completed.
        // This means at least one poll started after the failure was set has run to its end.
        runClockUntil(() -> screen.getScope$mirelia() != before && screen.getScope$mirelia().isCompleted());
        // A short idle lets the screen show any outcome of that failed poll before the
        // expired-code text is looked for.
        idleFor(200);
        assertFalse(visibleTexts(root).contains(main.getString(R.string.code_has_expired)));
        // The no-argument call comes before the challenge is completed, so the next poll is
        // expected to get through and log the account in.
        server.failMedia();
        server.completeChallenge(code.getText().toString());
        runClockUntil(() -> user().isSiteAccount());
    }

    @Test
    public void purchasesListsNoneFromServer() {
        MainActivity main = startWithUser();
        main.getBinding().bottomNavigation.setSelectedItemId(R.id.nav_profile);
        View root = main.getWindow().getDecorView();
        // The button must be visible, not only present, before it is clicked.
        waitUntil(() -> root.findViewById(R.id.purchases_button) != null
                && root.findViewById(R.id.purchases_button).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.purchases_button).performClick();
        // The purchases screen is found by the class name TutorialAdsFragment.
        waitUntil(() -> screen(main, "TutorialAdsFragment") != null);
        // The check below is for something being absent, so a second of idling first gives the
        // list's request time to answer.
        idleFor(1000);
        View purchases = screen(main, "TutorialAdsFragment").getView();
        assertTrue(visibleTexts(purchases).contains(main.getString(R.string.audiobooks)));
        // No title_label in the view means no purchase row was bound, which matches a server that
        // reports none.
        assertEquals(null, purchases.findViewById(R.id.title_label));
    }

    @Test
    public void feedbackReachesServerAndEmptyMessageIsRefused() {
        MainActivity main = startMain(null).get();
        main.getBinding().bottomNavigation.setSelectedItemId(R.id.nav_profile);
        View root = main.getWindow().getDecorView();
        waitUntil(() -> root.findViewById(R.id.support_button_layout) != null);
        root.findViewById(R.id.support_button_layout).performClick();
        // Robolectric records the Intent instead of starting the activity, so the feedback screen
        // is built from that Intent by hand.
        Intent started = shadowOf(main).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
        ((EditText) feedback.findViewById(R.id.email_field)).setText("reader@example.org");
        // The server's feedback count so far is the baseline, so the checks below compare against
        // it rather than against zero.
        int before = feedbackEvents();
        // An email with no message is refused on the device: the server count stays the same and
        // the screen stays open.
        shadowOf(feedback).clickMenuItem(R.id.action_submit);
        idleFor(1000);
        assertEquals(before, feedbackEvents());
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.message_field)).setText("The timer stops early.");
        shadowOf(feedback).clickMenuItem(R.id.action_submit);
        // The activity finishing marks the submission as done, and exactly one more feedback event
        // must then be on the server.
        waitUntil(feedback::isFinishing);
        assertEquals(before + 1, feedbackEvents());
    }

    // ---- helpers ----

    /** From the profile tab, asks for a login code and waits until the code screen shows it. */
    private static TextView requestLoginCode(MainActivity main) {
        main.getBinding().bottomNavigation.setSelectedItemId(R.id.nav_profile);
        View root = main.getWindow().getDecorView();
        waitUntil(() -> root.findViewById(R.id.login_challenge_button_layout) != null);
        root.findViewById(R.id.login_challenge_button_layout).performClick();
        // A short idle lets the bottom sheet attach before it is looked up by its tag. If it has
        // not attached, findFragmentByTag gives null and the next line throws.
        idleFor(200);
        Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("LoginWithCodeBottomSheet");
        sheet.getView().findViewById(R.id.request_login_code_layout).performClick();
        waitUntil(() -> screen(main, "LoginCodeFragment") != null);
        TextView code = screen(main, "LoginCodeFragment").getView().findViewById(R.id.code_label);
        // The label exists before the code arrives, so it must also be visible with non-empty
        // text.
        waitUntil(() -> code.getVisibility() == View.VISIBLE && code.getText().length() > 0);
        return code;
    }

    /** Started on a book page whose favourite button creates the app's user and favours 102. */
    private static MainActivity startWithUser() {
        // The activity starts on the page of book 102.
        MainActivity main = startMain("book/102").get();
        waitUntil(() -> bookPage(main) != null);
        bookPage(main).getView().findViewById(R.id.favorite).performClick();
        // The favourite click is expected to create the user. Both the token and the server's list
        // are checked, so later calls through call carry a valid token.
        waitUntil(() -> user().getAccessToken() != null && call("GET", "playlist/favorites/list").contains("102"));
        return main;
    }

    static SingletonComponentImpl graph() {
        // The Hilt application exposes its generated component. Casting it to the generated class
        // gives access to its provider fields.
        return (SingletonComponentImpl) ((GeneratedComponentManagerHolder) RuntimeEnvironment.getApplication())
                .generatedComponent();
    }

    static User user() {
        // The User is read through the provider on each call, so polled conditions ask it every
        // time.
        return (User) graph().userProvider.get();
    }

    /** The book page once its book is bound. */
    static BookFragment bookPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Fragments without a bound book or without a view are skipped, so null means the page
            // is not ready yet.
            if (f instanceof BookFragment && ((BookFragment) f).getBook() != null && f.getView() != null) {
                return (BookFragment) f;
            }
        }
        return null;
    }

    /** Runs the main looper with its clock moving on (the app's timers fire), until the condition holds. */
    static void runClockUntil(java.util.function.BooleanSupplier condition) {
        // There is a 30-second wall-clock limit. Each round moves the main looper's clock 100 ms,
        // so a 5-second timer fires after about 50 rounds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            idleFor(10);
        }
    }

    /** The newest shown fragment of MainActivity with the given class name. */
    static Fragment screen(MainActivity main, String name) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Later fragments in the manager's list overwrite earlier ones, so with several
            // matches the last one with a view is returned; with none, null.
            if (f.getClass().getSimpleName().equals(name) && f.getView() != null) {
                shown = f;
            }
        }
        return shown;
    }

    public static View find(View view, String text) {
        // This is a depth-first search: a view that is not VISIBLE hides its whole subtree, and
        // the text must match exactly.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int feedbackEvents() {
        // Only recorded server events whose path ends in /feedback/post are counted.
        return (int) server.events().stream().filter(p -> p.endsWith("/feedback/post")).count();
    }

    /** A call to the replacement server as the app's current user. */
    static String call(String method, String path) {
        return call(method, path, null);
    }

    /** The same with a JSON body (as another device of the user would send it). */
    static String call(String method, String path, String json) {
        try {
            // Paths are relative to client-api/ on the server's base URL.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "client-api/" + path).openConnection();
            c.setRequestMethod(method);
            // The current user's token goes in X-AUTH-TOKEN, so the server answers as that
            // account.
            c.setRequestProperty("X-AUTH-TOKEN", user().getAccessToken());
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                // The body is written before getResponseCode, so it is sent with the request.
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Statuses of 400 and above are read from the error stream, so an error body comes
            // back as text instead of throwing. Only I/O failures become an AssertionError.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
