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

/** The e-book reader opened from the book page, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ReaderTest extends AppRunner {

    /** A user without access gets the paywall from the read button, and no reader opens. */
    @Test
    public void paywallWithoutAccess() {
        ActivityController<MainActivity> controller = startMain("book/201");
        MainActivity activity = controller.get();
        waitUntil(() -> bookPage(activity, 201) != null);
        bookPage(activity, 201).getBinding().i.performClick();
        waitUntil(() -> find(activity.getSupportFragmentManager(), TrialDialog.class) != null);
        assertNull(find(activity.getSupportFragmentManager(), ReaderFragment.class));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** The book page once it shows the book with its read button wired. */
    static BookFragment bookPage(MainActivity activity, int id) {
        for (BookFragment page : all(activity.getSupportFragmentManager(), BookFragment.class, new ArrayList<>())) {
            if (page.getBook() != null && page.getBook().id == id && page.getBinding() != null
                    && page.getBinding().i.hasOnClickListeners()) return page;
        }
        return null;
    }

    static <T extends Fragment> List<T> all(FragmentManager manager, Class<T> type, List<T> found) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) found.add(type.cast(fragment));
            if (fragment.isAdded()) all(fragment.getChildFragmentManager(), type, found);
        }
        return found;
    }

    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }
}
