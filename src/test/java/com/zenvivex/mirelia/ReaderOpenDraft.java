package com.zenvivex.mirelia;

import static org.junit.Assert.assertEquals;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * UNFINISHED (not run: the name does not end in Test). The subscriber's path of issue 10: the read
 * button downloads the e-book (DownloadManager runs), but no ReaderFragment opens within 20 s and
 * no toast is shown; the cause (download completion broadcast, BookFragment.pendingDownload, or
 * MainActivity.openPlayer for a subscriber) is still to be found. Rename to ReaderOpenTest once it
 * passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ReaderOpenDraft extends ReaderTest {
    private static final String TITLE = "Letters from the Orchard";

    /**
     * For a subscriber: the read button downloads the e-book, the reader opens on the engine, and
     * the bridge and the page loads are answered from the stored (encrypted) copy; progress from the
     * engine reaches the API.
     */
    @Test
    public void readerServesStoredBook() throws Exception {
        ActivityController<MainActivity> controller = startMain("book/201");
        MainActivity activity = controller.get();
        waitUntil(() -> bookPage(activity, 201) != null);
        User user = (User) AdsBillingTest.graph().userProvider.get();
        AdsBillingTest.await((scope, cont) -> user.requestNewUser("test", null, cont));
        // The one exception the rules allow: the test itself makes this user a subscriber.
        user.setExpirationDate(new Date(System.currentTimeMillis() + 86400000L));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");

        bookPage(activity, 201).getBinding().i.performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadManager.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(DownloadManager.class, download).create().startCommand(0, 1);
        try {
            waitUntil(() -> find(activity.getSupportFragmentManager(), ReaderFragment.class) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no reader; toast " + ShadowToast.getTextOfLatestToast() + "; "
                    + activity.getSupportFragmentManager().getFragments() + "; " + server.events());
        }
        ReaderFragment reader = find(activity.getSupportFragmentManager(), ReaderFragment.class);
        WebView web = webView(reader.getView());
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(read(client.shouldInterceptRequest(web, get("http://reader.zip/index.html"))).contains("initReader"));
        assertTrue(read(client.shouldInterceptRequest(web, get("http://reader.zip/OEBPS/ch1.xhtml"))).contains("paragraph 1"));

        Object bridge = shadowOf(web).getJavascriptInterface("android");
        call(bridge, "{\"name\":\"get\",\"seq\":1,\"payload\":{\"uri\":\"OEBPS/content.opf\"}}");
        waitUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"seq\": 1"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains(TITLE));
        call(bridge, "{\"name\":\"get\",\"seq\":2,\"payload\":{\"uri\":\"OEBPS/missing.xhtml\"}}");
        waitUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"seq\": 2"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("not_found"));
        // The copy the download stored (in the app's external files) is not the plain EPUB.
        List<File> stored = Files.walk(activity.getExternalFilesDir(null).toPath()).map(p -> p.toFile()).filter(File::isFile).toList();
        assertTrue(stored.toString(), stored.stream().anyMatch(f -> f.length() > 1000));
        for (File file : stored) {
            assertTrue(file.toString(), !new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("paragraph 1"));
        }

        call(bridge, "{\"name\":\"progress\",\"seq\":3,\"payload\":{\"progress\":0.5,\"page\":5,\"totalPages\":10}}");
        long end = System.currentTimeMillis() + 45000;   // the app sends progress in 30-second batches
        while (!serverProgress(user.getAccessToken()).contains("500000")) {
            if (System.currentTimeMillis() > end) throw new AssertionError(serverProgress(user.getAccessToken()));
            idleFor(500);
        }
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The engine calls the bridge off the main thread. */
    private static void call(Object bridge, String message) throws Exception {
        Thread thread = new Thread(() -> {
            try {
                bridge.getClass().getMethod("rpcRequest", String.class).invoke(bridge, message);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        thread.join(10000);
    }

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

    private static String read(WebResourceResponse response) throws IOException {
        assertNotNull(response);
        try (InputStream in = response.getData()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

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
}
