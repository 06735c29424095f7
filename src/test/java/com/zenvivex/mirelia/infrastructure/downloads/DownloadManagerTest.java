/*
 * Robolectric test that starts the DownloadManager service for book 101 and collects its progress
 * and finished broadcasts. It then compares the stored file with the bytes the server serves, and
 * plays the book through the player with the network off.
 */
package com.zenvivex.mirelia.infrastructure.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import app.billing.PreferenceStore;
import app.bookmark.ProgressSyncManager;
import com.zenvivex.mirelia.infrastructure.models.Book;
import com.zenvivex.mirelia.infrastructure.models.Book.DownloadableFormat;
import com.zenvivex.mirelia.infrastructure.player.PlayerRunner;
import com.zenvivex.mirelia.infrastructure.player.PlayerService;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A book downloaded through DownloadManager is stored encrypted and plays offline. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest extends PlayerRunner {

    /** The download reports progress and finishes; the stored file is encrypted; the book then plays offline. */
    @Test
    public void downloadStoresEncryptedBookThatPlaysOffline() throws Exception {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        // Each broadcast's extra is collected into a list; -1 and false are what a missing extra
        // reads as.
        List<Integer> progress = listen(DownloadManager.IntentActions.getProgressAction(101), i -> i.getIntExtra("dlmgr.progress", -1));
        List<Boolean> finished = listen(DownloadManager.IntentActions.getFinishedAction(101), i -> i.getBooleanExtra("dlmgr.dlst", false));

        String json = book(101);
        startService(DownloadManager.class, new Intent(app, DownloadManager.class)
                .setAction("dlmgr.download").putExtra("dlmgr.book", json));
        waitUntil(() -> !finished.isEmpty());
        assertEquals(List.of(true), finished);
        assertFalse(progress.isEmpty());
        // Only the last progress report is checked, so the intermediate values may vary.
        assertEquals(100, (int) progress.get(progress.size() - 1));

        ProgressSyncManager manager = (ProgressSyncManager) graph().progressSyncManagerProvider.get();
        PreferenceStore prefs = (PreferenceStore) graph().preferenceStoreProvider.get();
        Book book = Book.Companion.fromJson2(json);
        // The download state is stored in the background after the finished broadcast.
        waitUntil(() -> book.findDownloadedFormat(app, manager, prefs) != null);
        DownloadableFormat format = book.findDownloadedFormat(app, manager, prefs);
        byte[] stored = Files.readAllBytes(book.getFormatFile(format, app, manager, prefs).toPath());
        byte[] served = fetch("files/101/" + format.getAbbr(), null);
        // A 100-byte header, then the served bytes encrypted.
        assertEquals(served.length + 100, stored.length);
        assertFalse(Arrays.equals(served, Arrays.copyOfRange(stored, 100, stored.length)));

        // With the network off, the book can only play from the stored file.
        setOnline(false);
        startPlayer(json);
        playUntil(PlayerService::isPlaying);
    }
}
