package com.zenvivex.mirelia.infrastructure.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import androidx.media3.common.MediaItem;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.session.MediaLibraryService;
import app.billing.PreferenceStore;
import app.bookmark.ProgressSyncManager;
import app.injection.SingletonComponentImpl;
import com.google.gson.JsonParser;
import com.zenvivex.mirelia.AppRunner;
import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager;
import com.zenvivex.mirelia.infrastructure.models.Book;
import com.zenvivex.mirelia.infrastructure.models.Book.DownloadableFormat;
import com.zenvivex.mirelia.infrastructure.models.User;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Issue 6: the player service plays a book from the replacement server's stream, follows the
 * player commands and sends its progress.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppRunner {

    /** Starts the player as PlayerFragment.startPlayerService does, with the book the API gives. */
    @Test
    public void serviceStartPlaysBookAndFollowsCommands() throws Exception {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        List<Long> positions = new CopyOnWriteArrayList<>();
        List<Boolean> states = new CopyOnWriteArrayList<>();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                positions.add(intent.getLongExtra("seconds", -1));
            }
        }, new IntentFilter("playerPositionChanged"));
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getBooleanExtra("isPlaying", false));
            }
        }, new IntentFilter("playerStateChanged"));

        PlayerService service = startPlayer(book(101));
        playUntil(PlayerService::isPlaying);
        assertEquals(3, PlayerService.getPlaybackState());
        assertTrue(states.contains(true));
        playUntil(() -> !positions.isEmpty() && positions.get(positions.size() - 1) >= 2);

        command("player.play_pause_toggle", 0);
        playUntil(() -> !PlayerService.isPlaying());
        assertEquals(Boolean.FALSE, states.get(states.size() - 1));

        command("player.seek", 100);
        playUntil(() -> service.getPlaybackController().getMediaController().getCurrentPosition() >= 100000);
        // The progress store sends its batch to the API 30 s after the first change.
        String token = ((User) graph().userProvider.get()).getAccessToken();
        long end = System.currentTimeMillis() + 45000;
        while (serverProgress(101, token) < 100) {
            assertTrue("progress not sent", System.currentTimeMillis() < end);
            idleFor(500);
        }
    }

    static SingletonComponentImpl graph() {
        return (SingletonComponentImpl) ((GeneratedComponentManagerHolder) RuntimeEnvironment.getApplication()).generatedComponent();
    }

    /** The progress the replacement server holds for the app's user, in seconds (0 when none). */
    static double serverProgress(int id, String token) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(server.baseUrl() + "client-api/settings/progress/" + id).openConnection();
        c.setRequestProperty("X-AUTH-TOKEN", token);
        try (InputStream in = c.getInputStream()) {
            com.google.gson.JsonElement p = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("progress");
            return p == null || p.isJsonNull() ? 0 : p.getAsJsonObject().get("progress").getAsDouble();
        }
    }

    /**
     * A download through DownloadManager reports progress, stores the book encrypted, and the
     * downloaded book then plays with the device offline.
     */
    @Test
    public void downloadStoresEncryptedBookThatPlaysOffline() throws Exception {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        List<Boolean> finished = new CopyOnWriteArrayList<>();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getIntExtra("dlmgr.progress", -1));
            }
        }, new IntentFilter(DownloadManager.IntentActions.getProgressAction(101)));
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent.getBooleanExtra("dlmgr.dlst", false));
            }
        }, new IntentFilter(DownloadManager.IntentActions.getFinishedAction(101)));

        String json = book(101);
        services.add(Robolectric.buildService(DownloadManager.class, new Intent(app, DownloadManager.class)
                .setAction("dlmgr.download").putExtra("dlmgr.book", json)).create().startCommand(0, 1));
        playUntil(() -> !finished.isEmpty());
        assertEquals(List.of(true), finished);
        assertFalse(progress.isEmpty());

        ProgressSyncManager manager = (ProgressSyncManager) graph().progressSyncManagerProvider.get();
        PreferenceStore prefs = (PreferenceStore) graph().preferenceStoreProvider.get();
        Book book = Book.Companion.fromJson2(json);
        // The download state is stored in the background after the finished broadcast.
        waitUntil(() -> book.findDownloadedFormat(app, manager, prefs) != null);
        DownloadableFormat format = book.findDownloadedFormat(app, manager, prefs);
        byte[] stored = Files.readAllBytes(book.getFormatFile(format, app, manager, prefs).toPath());
        byte[] served = fetch("files/101/" + format.getAbbr());
        // A 100-byte header, then the served bytes encrypted.
        assertEquals(served.length + 100, stored.length);
        assertFalse(Arrays.equals(served, Arrays.copyOfRange(stored, 100, stored.length)));

        setOnline(false);
        startPlayer(json);
        playUntil(PlayerService::isPlaying);
    }

    /** A deliberate pause sets the reminder alarm; when it fires, its notification is posted. */
    @Test
    public void pauseSetsReminderThatPostsNotification() throws Exception {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        startPlayer(book(101));
        playUntil(PlayerService::isPlaying);
        command("player.play_pause_toggle", 0);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        playUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 23 * 3600 * 1000L);

        // The alarm fires: its broadcast reaches the receiver the manifest names.
        alarm.operation.send();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        playUntil(() -> shadowOf(notifications).getNotification(0) != null);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.continue_listening_local_reminder),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains("The Glass Orchard"));
    }

    /** A stream URL that fails moves playback on to the API's alternative URL. */
    @Test
    public void failedStreamUrlMovesToAlternative() throws Exception {
        startApp();
        server.failMedia("/media/107/free/index.m3u8");
        try {
            PlayerService service = startPlayer(book(107));
            playUntil(PlayerService::isPlaying);
            MediaItem item = service.getPlaybackController().getPlayerWrapper().getCurrentItem();
            assertEquals(server.baseUrl() + "media/107/free/index.m3u8?alt=1",
                    item.mediaMetadata.extras.getString("url"));
        } finally {
            server.failMedia();
        }
    }

    private static final List<ServiceController<?>> services = new ArrayList<>();

    /** Services end as the system ends them, releasing their media session. */
    @After
    public void destroyServices() {
        for (ServiceController<?> controller : services) {
            controller.destroy();
        }
        services.clear();
    }

    /**
     * The app started by the launcher, with its user registered with the API (as the app does on
     * the user's first ad token, favourite or purchase): streams and downloads need the token.
     */
    static void startApp() throws Exception {
        startMain(null);
        User user = (User) graph().userProvider.get();
        FutureTask<Object> task = new FutureTask<>(() -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> user.requestNewUser("request_ad_token", null, (Continuation<Object>) continuation)));
        new Thread(task).start();
        waitUntil(task::isDone);
        assertEquals(0, task.get());
    }

    /** Runs the main looper with the clock moving on (the player's and the app's timers), until the condition holds. */
    static void playUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            idleFor(10);
        }
    }

    /**
     * The service as the system runs it: created and started; the binding that its own media
     * controller asks for reaches the session binder that onBind gives.
     */
    static PlayerService startPlayer(String bookJson) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PlayerService.class).setAction("player.play").putExtra("book", bookJson);
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class, intent);
        PlayerService service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return service.onBind(new Intent(MediaLibraryService.SERVICE_INTERFACE)).queryLocalInterface(descriptor);
            }
        });
        services.add(controller.create().startCommand(0, 1));
        return service;
    }

    static void command(String command, long seconds) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent("player.command").putExtra("player.command", command).putExtra("seconds", seconds));
    }

    /** A book as the API sends it. */
    static String book(int id) throws Exception {
        String json = new String(fetch("client-api/books/" + id), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject().get("book").toString();
    }

    static byte[] fetch(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return in.readAllBytes();
        }
    }
}
