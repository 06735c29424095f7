package com.zenvivex.mirelia.app;

import static com.zenvivex.mirelia.app.AccountScreensTest.bookPage;
import static com.zenvivex.mirelia.app.AccountScreensTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import app.chapters.ChaptersListFragment;
import app.chapters.PlayerFragment;
import app.ui.fragment.DownloadDialog;
import com.google.android.material.tabs.TabLayout;
import com.zenvivex.mirelia.AppRunner;
import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager;
import com.zenvivex.mirelia.ui.MainActivity;
import com.zenvivex.mirelia.ui.player.ContentsActivity;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 9: the player's contents and timer buttons, with book 101 playing from the book page. */
@RunWith(RobolectricTestRunner.class)
public class AccountPlayerScreensTest extends AppRunner {

    @Test
    public void contentsListsChaptersAndSeeks() {
        MainActivity main = startMain("book/101").get();
        PlayerFragment player = openPlayer(main);
        List<Long> seeks = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("player.seek".equals(intent.getStringExtra("player.command"))) {
                    seeks.add(intent.getLongExtra("seconds", -1));
                }
            }
        }, new IntentFilter("player.command"));

        player.getView().findViewById(R.id.chapters_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        ContentsActivity contents = Robolectric.buildActivity(ContentsActivity.class, started).setup().get();
        waitUntil(() -> page(contents, ChaptersListFragment.class) != null
                && ((ChaptersListFragment) page(contents, ChaptersListFragment.class)).getListAdapter() != null);
        ChaptersListFragment chapters = (ChaptersListFragment) page(contents, ChaptersListFragment.class);
        int count = player.getViewModel().getChaptersList().getChapterCount();
        assertTrue(count >= 2);
        assertEquals(count, chapters.getListAdapter().getCount());

        // Choosing the second chapter seeks the player to its start and closes the screen.
        long start = chapters.getAdapter().getItem(1).getDuration();
        ListView list = chapters.getListView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(contents.isFinishing());
        waitUntil(() -> seeks.contains(TimeUnit.MILLISECONDS.toSeconds(start)));
    }

    @Test
    public void timerButtonIsBehindThePaywall() {
        MainActivity main = startMain("book/101").get();
        PlayerFragment player = openPlayer(main);
        player.getView().findViewById(R.id.timer_button).performClick();
        waitUntil(() -> shownIn(main.getSupportFragmentManager(), DownloadDialog.class));
        assertFalse(shadowOf(main).peekNextStartedActivity() != null
                && shadowOf(main).peekNextStartedActivity().getComponent().getClassName().endsWith("TimerActivity"));
    }

    @Test
    public void myBooksDownloadsListTheBookDownloadedFromThePlayer() {
        MainActivity main = startMain("book/101").get();
        PlayerFragment player = openPlayer(main);
        player.getView().findViewById(R.id.download_button).performClick();
        Intent download = startedService(DownloadManager.class);
        Robolectric.buildService(DownloadManager.class, download).create().startCommand(0, 1);
        main.getBinding().bottomNavigation.setSelectedItemId(R.id.nav_my_books);
        waitUntil(() -> screen(main, "MyBooksFragment") != null);
        Fragment myBooks = screen(main, "MyBooksFragment");
        ((TabLayout) myBooks.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        playUntil(() -> downloads(myBooks) != null
                && visibleTexts(downloads(myBooks).getView()).contains("The Glass Orchard"));
    }

    private static Fragment downloads(Fragment myBooks) {
        for (Fragment f : myBooks.getChildFragmentManager().getFragments()) {
            if (f instanceof app.mybooks.ProductListFragment && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /** The book page's play button opens the player (book 101 is in its free period). */
    private static PlayerFragment openPlayer(MainActivity main) {
        waitUntil(() -> bookPage(main) != null);
        bookPage(main).getView().findViewById(R.id.floating_play_button).performClick();
        waitUntil(() -> screen(main, "PlayerFragment") != null
                && ((PlayerFragment) screen(main, "PlayerFragment")).getViewModel().getChaptersList() != null);
        return (PlayerFragment) screen(main, "PlayerFragment");
    }

    /** The last start request of the given service (the app starts services; the host runs them). */
    private static Intent startedService(Class<?> type) {
        Intent found = null;
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); i != null;
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                found = i;
            }
        }
        return found;
    }

    private static boolean shownIn(androidx.fragment.app.FragmentManager manager, Class<?> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded() || f.isAdded() && shownIn(f.getChildFragmentManager(), type)) {
                return true;
            }
        }
        return false;
    }

    private static Fragment page(ContentsActivity contents, Class<?> type) {
        for (Fragment host : contents.getSupportFragmentManager().getFragments()) {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Runs the main looper with the clock moving on, until the condition holds. */
    private static void playUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            idleFor(10);
        }
    }
}
