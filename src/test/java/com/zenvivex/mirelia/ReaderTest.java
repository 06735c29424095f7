/*
 * Drives the e-book reader end to end under Robolectric. The book page is opened by route and its
 * read button is clicked; the outcome is either a trial dialog or, for a subscriber, a queued
 * download service and then a ReaderFragment. The reader's WebView does not run the engine here,
 * so the test plays the engine's part: it fetches URLs through the WebViewClient's interception
 * hook, fires onPageFinished by hand, and calls the JavaScript bridge from a background thread.
 * Helpers search the fragment and view trees recursively and poll the test server for saved
 * progress. bookPage, all, find, webView and call are package-visible so other tests can use them.
 */
package com.zenvivex.mirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.book.BookFragment;
import app.reader.ReaderFragment;
import app.ui.fragment.TrialDialog;
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager;
import com.zenvivex.mirelia.infrastructure.models.Book;
import com.zenvivex.mirelia.infrastructure.models.User;
import com.zenvivex.mirelia.ui.MainActivity;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The e-book reader opened from the book page, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ReaderTest extends AppRunner {

    /** A user without access gets the paywall from the read button, and no reader opens. */
    @Test
    public void paywallWithoutAccess() {
        // Starts the main activity on the route book/201.
        MainActivity activity = start("book/201");
        waitUntil(() -> bookPage(activity, 201) != null);
        // Clicks the button whose listener bookPage waited for.
        bookPage(activity, 201).getBinding().i.performClick();
        waitUntil(() -> find(activity.getSupportFragmentManager(), TrialDialog.class) != null);
        assertNull(find(activity.getSupportFragmentManager(), ReaderFragment.class));
        // getNextStartedService returns null when nothing was started, so no download began.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /**
     * A subscriber's read button downloads e-book 201 and opens the reader on the bundled engine;
     * the engine's bridge calls and page loads are answered from the stored, encrypted copy, and
     * the progress the engine reports reaches the API.
     */
    @Test
    public void subscriberReadsStoredBook() throws Exception {
        MainActivity activity = start("book/201");
        waitUntil(() -> bookPage(activity, 201) != null);
        // The user singleton comes from the same graph the activity uses. await runs the suspend
        // call for a new user to completion before the date is set.
        User user = (User) AdsBillingTest.graph().userProvider.get();
        AdsBillingTest.await((scope, cont) -> user.requestNewUser("test", null, cont));
        // The one paid state the rules allow, set here alone: the subscription end as the server reports it.
        user.setExpirationDate(new Date(System.currentTimeMillis() + 86400000L));
        // Granted before the download starts, so the app is allowed to post notifications.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");

        bookPage(activity, 201).getBinding().i.performClick();
        // The click only queues the service intent, and Robolectric does not run it. The test
        // therefore builds DownloadManager with that intent and runs one start command itself.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadManager.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(DownloadManager.class, download).create().startCommand(0, 1);
        // The download on a loaded machine may take longer than waitUntil's 20 s.
        awaitFor(60000, () -> find(activity.getSupportFragmentManager(), ReaderFragment.class) != null, () -> "no reader; toast "
                + ShadowToast.getTextOfLatestToast() + "; " + activity.getSupportFragmentManager().getFragments());
        // The stored file is found through the book, manager and preferences the reader itself
        // holds, so the test inspects the very copy the reader opens.
        ReaderFragment reader = find(activity.getSupportFragmentManager(), ReaderFragment.class);
        Book book = reader.getBook();
        File stored = book.getFormatFile(book.findDownloadedFormat(activity, reader.getBooksManager(), reader.getPrefUtils()),
                activity, reader.getBooksManager(), reader.getPrefUtils());
        // ISO-8859-1 maps every byte to one char, so any binary file can be searched as text. No
        // plain paragraph in it shows the copy on disk is not stored as readable text.
        assertFalse(new String(Files.readAllBytes(stored.toPath()), StandardCharsets.ISO_8859_1).contains("paragraph 1"));

        // The engine page loads from the bundled engine and is started on the book.
        WebView web = webView(reader.getView());
        // The engine loads from the host reader.zip, which the client answers itself, as the next
        // line checks.
        assertEquals("http://reader.zip/index.html", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(read(client.shouldInterceptRequest(web, get("http://reader.zip/index.html"))).contains("function initReader"));
        // Robolectric fires no page callbacks, so onPageFinished is called by hand. The client's
        // next load then carries an initReader call for book 201.
        client.onPageFinished(web, "http://reader.zip/index.html");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("initReader('201'"));
        // The same hook serves the chapter as text, though the file on disk held none of it.
        assertTrue(read(client.shouldInterceptRequest(web, get("http://reader.zip/OEBPS/ch1.xhtml"))).contains("paragraph 1"));

        // The engine's calls on the bridge (made off the main thread, as the WebView makes them).
        ReaderFragment.JsBridge bridge = (ReaderFragment.JsBridge) shadowOf(web).getJavascriptInterface("android");
        // A get request with seq 1. The reply comes back through evaluateJavascript tagged with
        // the same seq, so the wait below matches on it.
        call(bridge, "{\"name\":\"get\",\"seq\":1,\"payload\":{\"book\":\"201\",\"uri\":\"OEBPS/ch2.xhtml\"}}");
        waitUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"seq\": 1"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("paragraph 1"));
        // Reports half the book read, page 5 of 10.
        call(bridge, "{\"name\":\"progress\",\"seq\":2,\"payload\":{\"book\":\"201\",\"progress\":0.5,\"page\":5,\"totalPages\":10}}");
        // The app sends progress in 30-second batches.
        awaitFor(60000, () -> serverProgress(user.getAccessToken()).contains("500000"), () -> serverProgress(user.getAccessToken()));
    }

    /**
     * Polls the condition, idling 200 ms between checks, until it holds or the deadline passes. On
     * timeout the assertion fails with the supplier's text. That text is built on every check, so
     * the supplier should be cheap.
     */
    private static void awaitFor(long millis, BooleanSupplier condition, Supplier<String> state) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue(state.get(), System.currentTimeMillis() < end);
            idleFor(200);
        }
    }

    /**
     * Depth-first search for the first WebView in the tree. A null view or a tree without a
     * WebView gives null, since instanceof is false for null.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Runs the bridge call on a new thread and waits up to 10 s for it. A call still running after
     * that is left behind, and the test goes on.
     */
    static void call(ReaderFragment.JsBridge bridge, String message) throws InterruptedException {
        Thread thread = new Thread(() -> bridge.rpcRequest(message));
        thread.start();
        thread.join(10000);
    }

    /**
     * A minimal GET request for the interception hook. Only the URL and method carry data; it is
     * marked as not the main frame, no redirect and no gesture, with no headers.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Fails if the client returned null, meaning the request was not intercepted. Otherwise it
     * decodes the whole body as UTF-8 and closes the stream.
     */
    private static String read(WebResourceResponse response) throws IOException {
        assertNotNull(response);
        try (InputStream in = response.getData()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads book 201's saved progress straight from the test server, with the user's token in
     * X-AUTH-TOKEN. HttpURLConnection throws IOException on an error status. That exception is
     * returned as text, so awaitFor keeps polling and shows it on timeout.
     */
    private static String serverProgress(String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "client-api/settings/progress/201").openConnection();
            c.setRequestProperty("X-AUTH-TOKEN", token);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return e.toString();
        }
    }

    /** The book page once it shows the book with its read button wired. */
    static BookFragment bookPage(MainActivity activity, int id) {
        // Searches the whole fragment tree. It returns the first page whose book has the given id,
        // whose binding exists, and whose i has a click listener, and null until all of these
        // hold.
        for (BookFragment page : all(activity.getSupportFragmentManager(), BookFragment.class, new ArrayList<>())) {
            if (page.getBook() != null && page.getBook().id == id && page.getBinding() != null
                    && page.getBinding().i.hasOnClickListeners()) return page;
        }
        return null;
    }

    /**
     * Adds every fragment of the type to found, depth-first. It descends only into added
     * fragments, because getChildFragmentManager throws on a fragment that is not attached. The
     * same list is returned, so callers can pass a new list inline.
     */
    static <T extends Fragment> List<T> all(FragmentManager manager, Class<T> type, List<T> found) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) found.add(type.cast(fragment));
            if (fragment.isAdded()) all(fragment.getChildFragmentManager(), type, found);
        }
        return found;
    }

    /**
     * Works like all but returns at the first match, checking each fragment before its children;
     * null if there is none.
     */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }
}
