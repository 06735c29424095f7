/*
 * Runs on PlayerRunner, opens the player for book 101 from its page, and drives the contents
 * screen (chapters and bookmarks), the sleep-timer button, and the downloads list in My books.
 * Robolectric only records the activities the app starts. The tests take the intent from
 * shadowOf(main) and build ContentsActivity or TimerActivity from it by hand. Seeks are observed
 * through a local broadcast receiver. Bookmarks are checked through the server's API with call,
 * and downloads are checked through LocalCollection instances, which read the cache files.
 * openPlayer and requestUser are static and shared with other test classes. page, downloads and
 * shownIn search fragment managers one or more levels deep.
 */
package com.zenvivex.mirelia.app;

import static com.zenvivex.mirelia.app.AccountScreensTest.bookPage;
import static com.zenvivex.mirelia.app.AccountScreensTest.call;
import static com.zenvivex.mirelia.app.AccountScreensTest.find;
import static com.zenvivex.mirelia.app.AccountScreensTest.screen;
import static com.zenvivex.mirelia.app.AccountScreensTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import android.content.Intent;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.billing.ContentType;
import app.billing.PreferenceStore;
import app.bookmark.ProgressSyncManager;
import app.catalog.LocalCollection;
import app.chapters.ChaptersFragment;
import app.collections.BooksListAdapter;
import app.mybooks.ProductListFragment;
import com.zenvivex.mirelia.infrastructure.models.Book;
import java.util.ArrayList;
import org.robolectric.RuntimeEnvironment;
import app.chapters.ChaptersListFragment;
import com.zenvivex.mirelia.infrastructure.models.Bookmark;
import org.robolectric.shadows.ShadowAlertDialog;
import com.zenvivex.mirelia.infrastructure.player.PlayerService;
import com.zenvivex.mirelia.ui.player.TimerActivity;
import java.util.concurrent.FutureTask;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.robolectric.android.controller.ActivityController;
import app.chapters.PlayerFragment;
import app.ui.fragment.DownloadDialog;
import com.google.android.material.tabs.TabLayout;
import com.zenvivex.mirelia.infrastructure.player.PlayerRunner;
import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager;
import com.zenvivex.mirelia.ui.MainActivity;
import com.zenvivex.mirelia.ui.player.ContentsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The player's contents and timer buttons, with book 101 playing from the book page. */
@RunWith(RobolectricTestRunner.class)
public class AccountPlayerScreensTest extends PlayerRunner {

    @Test
    public void contentsListsChaptersAndBookmarksAndSeeks() {
        MainActivity main = startMain("book/101").get();
        // The user is registered first, so the bookmark posted next belongs to the account the app
        // will read.
        requestUser();
        // A bookmark the user made on another device is on the server.
        call("POST", "settings/bookmarks/101/add", "{\"name\":\"Orchard gate\",\"progress\":120.0}");
        PlayerFragment player = openPlayer(main);
        // Collects the seconds of every player.seek command broadcast; -1 would mark a seek that
        // carries no seconds extra.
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
        // getNextStartedActivity removes the intent from the queue; the same intent is reused
        // below to build a second contents screen.
        Intent started = shadowOf(main).getNextStartedActivity();
        ContentsActivity contents = Robolectric.buildActivity(ContentsActivity.class, started).setup().get();
        waitUntil(() -> page(contents, ChaptersListFragment.class) != null
                && ((ChaptersListFragment) page(contents, ChaptersListFragment.class)).getListAdapter() != null);
        ChaptersListFragment chapters = (ChaptersListFragment) page(contents, ChaptersListFragment.class);
        // At least two chapters are needed because the test picks the one at index 1.
        int count = player.getViewModel().getChaptersList().getChapterCount();
        assertTrue(count >= 2);
        assertEquals(count, chapters.getListAdapter().getCount());

        // Choosing the second chapter seeks the player to its start and closes the screen.
        long start = chapters.getAdapter().getItem(1).getDuration();
        ListView list = chapters.getListView();
        // performItemClick takes the row's view, position 1 and id 1, as a real tap would deliver
        // them to the list's listener.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(contents.isFinishing());
        waitUntil(() -> seeks.contains(TimeUnit.MILLISECONDS.toSeconds(start)));

        // The player's bookmark button adds a bookmark through the API; the bookmarks tab lists both.
        waitUntil(() -> new java.io.File(main.getFilesDir(), "bookmarks_101.json").exists());
        player.getView().findViewById(R.id.bookmark_button).performClick();
        // Splitting the reply on the "id" key yields n+1 pieces for n occurrences, so length 3
        // means two ids: the bookmark posted earlier and the one just added.
        waitUntil(() -> call("GET", "settings/bookmarks/101").split("\"id\"").length == 3);
        ContentsActivity again = Robolectric.buildActivity(ContentsActivity.class, started).setup().get();
        ((TabLayout) again.findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil(() -> page(again, ChaptersFragment.class) != null
                && ((ChaptersFragment) page(again, ChaptersFragment.class)).getChapterAdapter().getItemCount() == 2);
        View root = page(again, ChaptersFragment.class).getView();
        // A long tap offers the removal, which reaches the server.
        waitUntil(() -> find(root, "Orchard gate") != null);
        find(root, "Orchard gate").performLongClick();
        // Item 0 of the long-tap dialog is the removal; the waits then check the server reply and
        // the list count, which goes from 2 to 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil(() -> !call("GET", "settings/bookmarks/101").contains("Orchard gate"));
        waitUntil(() -> ((ChaptersFragment) page(again, ChaptersFragment.class)).getChapterAdapter().getItemCount() == 1);
        // Choosing the other bookmark seeks the player to it and closes the screen.
        Bookmark left = (Bookmark) ((ChaptersFragment) page(again, ChaptersFragment.class)).getChapterAdapter().getItems().get(0);
        seeks.clear();
        ((RecyclerView) root).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(again.isFinishing());
        // Bookmark progress is a double in seconds and is cast to long to match the seek extra.
        // For example, 120.0 must produce a seek to 120.
        waitUntil(() -> seeks.contains((long) left.getProgress()));
    }

    @Test
    public void removingOneOfTwoUnsavedBookmarksKeepsTheOther() throws Exception {
        MainActivity main = startMain("book/101").get();
        PlayerFragment player = openPlayer(main);
        // Two bookmarks made while no account was registered: neither has a server id yet.
        java.io.File file = new java.io.File(main.getFilesDir(), "bookmarks_101.json");
        // The file is written after the player opens, with two entries that carry no id. Removing
        // one must therefore pick it out without a server id.
        java.nio.file.Files.writeString(file.toPath(),
                "[{\"name\":\"Orchard gate\",\"progress\":120.0},{\"name\":\"Old well\",\"progress\":300.0}]");
        player.getView().findViewById(R.id.chapters_button).performClick();
        ContentsActivity contents = Robolectric.buildActivity(ContentsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((TabLayout) contents.findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil(() -> page(contents, ChaptersFragment.class) != null
                && find(page(contents, ChaptersFragment.class).getView(), "Old well") != null);
        find(page(contents, ChaptersFragment.class).getView(), "Old well").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil(() -> ((ChaptersFragment) page(contents, ChaptersFragment.class)).getChapterAdapter().getItemCount() == 1);
        // The file is read back to check that only the removed entry left the disk and the other
        // stayed.
        String left = java.nio.file.Files.readString(file.toPath());
        assertTrue(left, left.contains("Orchard gate") && !left.contains("Old well"));
    }

    @Test
    public void timerButtonIsBehindThePaywall() {
        MainActivity main = startMain("book/101").get();
        PlayerFragment player = openPlayer(main);
        player.getView().findViewById(R.id.timer_button).performClick();
        // shownIn also searches child fragment managers, so the paywall is found wherever a
        // fragment in the activity hosts it.
        waitUntil(() -> shownIn(main.getSupportFragmentManager(), DownloadDialog.class));
        // peekNextStartedActivity leaves the queue as it is; the check passes when nothing was
        // started or the started activity is not the timer.
        assertFalse(shadowOf(main).peekNextStartedActivity() != null
                && shadowOf(main).peekNextStartedActivity().getComponent().getClassName().endsWith("TimerActivity"));
    }

    @Test
    public void timerChosenForSubscriberStopsPlayback() {
        // The store reports the user's subscription to the server; the app reads it when it resumes.
        ActivityController<MainActivity> controller = startMain("book/101");
        requestUser();
        // The subscription ends one day after now: 86400000 ms is 24 hours.
        server.subscribe(user().getAccessToken(), System.currentTimeMillis() + 86400000L);
        // The pause and resume happen only after the user is authorized, so the resume reads the
        // subscription that the server now reports.
        waitUntil(() -> user().getAuthorizedState().getValue());
        controller.pause().resume();
        MainActivity main = controller.get();
        waitUntil(() -> user().isSubscribed());
        PlayerFragment player = openPlayer(main);
        // The PlayerService the app asked to start is run, and time is played until it reports
        // playing.
        runPlayer(startedService(PlayerService.class));
        playUntil(PlayerService::isPlaying);

        player.getView().findViewById(R.id.timer_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, started).setup().get();
        timer.findViewById(R.id.button_minutes_15).performClick();
        assertTrue(timer.isFinishing());
        // The 15-minute button stores 15 × 60000 = 900000 ms as the remaining sleep time.
        assertEquals(TimeUnit.MINUTES.toMillis(15), PlayerService.getSleepTimerMillis());
        // The clock moves on to the timer's last second: playback stops when it runs out.
        PlayerService.setSleepTimerMillis(1000L);
        playUntil(() -> !PlayerService.isPlaying());
        assertEquals(0L, PlayerService.getSleepTimerMillis());
    }

    /**
     * A subscriber downloads audiobook 103 and e-book 201 from their pages; My books'
     * downloads tab lists each on its type's page, the next start reads them back, and removing a
     * download drops it from the list and its file.
     */
    @Test
    public void myBooksDownloadsListTheBooksDownloadedOnTheDevice() throws Exception {
        // This first start only brings up the app, so a user can be registered before the book
        // pages open.
        start("book/103");
        requestUser();
        // 30 * 86400000L is computed as long because the second factor is a long literal:
        // 2592000000 ms, which is more than an int can hold.
        server.subscribe(user().getAccessToken(), System.currentTimeMillis() + 30 * 86400000L);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        for (int book : new int[] {103, 201}) {
            MainActivity page = start("book/" + book);
            // Before the download button is tapped, the preference store must see the subscription
            // and the page must be ready.
            waitUntil(() -> ((PreferenceStore) graph().preferenceStoreProvider.get()).isSubscriptionActive() && bookPage(page) != null);
            // The listener is registered before the click so that the finished broadcast is not
            // missed. A missing dlmgr.dlst extra reads as false.
            List<Boolean> finished = listen(DownloadManager.IntentActions.getFinishedAction(book), i -> i.getBooleanExtra("dlmgr.dlst", false));
            bookPage(page).getLoadingIndicator().performClick();
            // The DownloadManager service is built from the intent the app started, and its start
            // command is run by hand with start id 1.
            Robolectric.buildService(DownloadManager.class, startedService(DownloadManager.class)).create().startCommand(0, 1);
            playUntil(() -> !finished.isEmpty());
            // Exactly one finished broadcast arrives per book, and it reports success.
            assertEquals(List.of(true), finished);
        }
        MainActivity main = start(null);
        main.getBinding().bottomNavigation.setSelectedItemId(R.id.nav_my_books);
        waitUntil(() -> screen(main, "MyBooksFragment") != null);
        Fragment myBooks = screen(main, "MyBooksFragment");
        // The audiobook title is checked on the type shown at first, then the e-books segment is
        // chosen and the e-book is checked.
        downloads(myBooks, "The Quiet Harbour Murders");
        myBooks.getView().findViewById(R.id.segment_button_ebooks).performClick();
        ProductListFragment ebooks = downloads(myBooks, "Letters from the Orchard");

        // The next start: a new collection reads the lists back from its cache files.
        LocalCollection next = new LocalCollection((ProgressSyncManager) graph().progressSyncManagerProvider.get(),
                (PreferenceStore) graph().preferenceStoreProvider.get(), main, user());
        waitUntil(() -> ids(next.getProducts(ContentType.AUDIOBOOKS)).equals(List.of(103))
                && ids(next.getProducts(ContentType.EBOOKS)).equals(List.of(201)));

        // Long-press, Delete: the book leaves the list and the file.
        RecyclerView list = ebooks.getView().findViewById(R.id.recycler_view);
        // A long press on the first row opens the menu, and item 0 deletes the download.
        list.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        playUntil(() -> !visibleTexts(ebooks.getView()).contains("Letters from the Orchard"));
        LocalCollection after = new LocalCollection((ProgressSyncManager) graph().progressSyncManagerProvider.get(),
                (PreferenceStore) graph().preferenceStoreProvider.get(), main, user());
        waitUntil(() -> ids(after.getItems(ContentType.AUDIOBOOKS)).equals(List.of(103)));
        // The audiobook stays, and the e-book list is empty both in the list and in what a fresh
        // collection reads back.
        assertEquals(List.of(), ids(after.getItems(ContentType.EBOOKS)));
    }

    /** My books' downloads tab of the type shown, once it lists the book itself (not the empty text and recommendations). */
    private static ProductListFragment downloads(Fragment myBooks, String title) {
        // The tabs are rebuilt when the type changes; the downloads tab is chosen once they stand.
        playUntil(() -> {
            ((TabLayout) myBooks.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
            // The tab is selected again on each poll, since the tabs may be rebuilt after the type
            // changes. The poll ends only once a resumed list uses BooksListAdapter.
            return downloads(myBooks) != null && ((RecyclerView) downloads(myBooks).getView().findViewById(R.id.recycler_view))
                    .getAdapter() instanceof BooksListAdapter;
        });
        ProductListFragment shown = (ProductListFragment) downloads(myBooks);
        playUntil(() -> visibleTexts(shown.getView()).contains(title));
        // The book title being present is not enough: the no_downloaded_books text must also be
        // absent, so the list shows real downloads.
        assertFalse(visibleTexts(shown.getView()).contains(shown.getString(R.string.no_downloaded_books)));
        return shown;
    }

    /**
     * The ids are kept in the books' order, and an empty list gives an empty list, so the
     * comparisons with List.of work.
     */
    private static List<Integer> ids(List<Book> books) {
        List<Integer> ids = new ArrayList<>();
        for (Book book : books) {
            ids.add(book.getId());
        }
        return ids;
    }

    /**
     * Returns the first ProductListFragment among the child fragments that has a view and is
     * resumed, or null if there is none.
     */
    private static Fragment downloads(Fragment myBooks) {
        for (Fragment f : myBooks.getChildFragmentManager().getFragments()) {
            if (f instanceof ProductListFragment && f.getView() != null && f.isResumed()) {
                return f;
            }
        }
        return null;
    }

    /** The book page's play button opens the player (book 101 is in its free period). */
    static PlayerFragment openPlayer(MainActivity main) {
        // The player is ready only once its view model has a chapter list, which the contents
        // tests rely on.
        waitUntil(() -> bookPage(main) != null);
        bookPage(main).getView().findViewById(R.id.floating_play_button).performClick();
        waitUntil(() -> screen(main, "PlayerFragment") != null
                && ((PlayerFragment) screen(main, "PlayerFragment")).getViewModel().getChaptersList() != null);
        return (PlayerFragment) screen(main, "PlayerFragment");
    }

    /** The app's user registered with the API, as its first ad token, favourite or purchase registers it. */
    public static void requestUser() {
        // The suspend call runs under runBlocking on a new thread. The test thread polls isDone
        // through waitUntil instead of blocking on get(). isDone is also true when the call threw,
        // and the result is not read.
        FutureTask<Object> task = new FutureTask<>(() -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> user().requestNewUser("request_ad_token", null, (Continuation<Object>) continuation)));
        new Thread(task).start();
        waitUntil(task::isDone);
    }

    private static boolean shownIn(androidx.fragment.app.FragmentManager manager, Class<?> type) {
        for (Fragment f : manager.getFragments()) {
            // The && binds before the ||, so a match must be added, and only added fragments are
            // searched in their child managers, as deep as they nest.
            if (type.isInstance(f) && f.isAdded() || f.isAdded() && shownIn(f.getChildFragmentManager(), type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches one level down, in the child managers of the activity's fragments, and returns the
     * first instance of the type that has a view, or null.
     */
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
}
