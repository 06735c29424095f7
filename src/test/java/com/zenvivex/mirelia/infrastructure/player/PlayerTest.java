package com.zenvivex.mirelia.infrastructure.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import app.bookmark.ProgressSyncManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.models.User;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The player service plays a book from the replacement server's stream, follows the
 * player commands, sends its progress, moves to the alternative URL and sets the reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends PlayerRunner {

    /** Starts the player with a book: it plays, broadcasts, pauses and seeks, and the progress reaches the API. */
    @Test
    public void serviceStartPlaysBookAndFollowsCommands() throws Exception {
        startApp();
        List<Long> positions = listen("playerPositionChanged", i -> i.getLongExtra("seconds", -1));
        List<Boolean> states = listen("playerStateChanged", i -> i.getBooleanExtra("isPlaying", false));

        PlayerService service = startPlayer(book(101));
        playUntil(PlayerService::isPlaying);
        assertEquals(3, PlayerService.getPlaybackState());
        assertTrue(states.contains(true));
        playUntil(() -> !positions.isEmpty() && positions.get(positions.size() - 1) >= 2);

        command("player.seek", 100);
        playUntil(() -> positions.get(positions.size() - 1) >= 100);

        command("player.play_pause_toggle", 0);
        playUntil(() -> !PlayerService.isPlaying());
        assertEquals(Boolean.FALSE, states.get(states.size() - 1));
        // While paused, the position broadcasts go on (once a second) and the position stays.
        long paused = service.getPlaybackController().getMediaController().getCurrentPosition();
        int count = positions.size();
        playUntil(() -> positions.size() >= count + 3);
        assertEquals(paused, service.getPlaybackController().getMediaController().getCurrentPosition());
        // The progress store sends its batch (the positions played) to the API 30 s after the first change.
        String token = ((User) graph().userProvider.get()).getAccessToken();
        ProgressSyncManager manager = (ProgressSyncManager) graph().progressSyncManagerProvider.get();
        long end = System.currentTimeMillis() + 45000;
        while (serverProgress(101, token) < 100) {
            assertTrue("progress not sent; stored " + manager.getPageProgress(101), System.currentTimeMillis() < end);
            idleFor(500);
        }
    }

    /** A stream URL that fails moves playback on to the API's alternative URL. */
    @Test
    public void failedStreamUrlMovesToAlternative() throws Exception {
        startApp();
        server.failMedia("/media/107/free/index.m3u8");
        try {
            PlayerService service = startPlayer(book(107));
            MediaPlaybackController controller = service.getPlaybackController();
            playUntil(() -> {
                MediaItem item = controller.getPlayerWrapper().getCurrentItem();
                return item != null && item.mediaMetadata.extras.getString("url").endsWith("?alt=1")
                        && controller.getMediaController().getPlaybackState() == Player.STATE_READY;
            });
            assertEquals(server.baseUrl() + "media/107/free/index.m3u8?alt=1",
                    controller.getPlayerWrapper().getCurrentItem().mediaMetadata.extras.getString("url"));
        } finally {
            server.failMedia();
        }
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

    /** A stop that comes right after the start, before the media controller connects, releases the player. */
    @Test
    public void serviceStoppedBeforeItsControllerConnectsIsReleased() throws Exception {
        startApp();
        Intent play = new Intent(RuntimeEnvironment.getApplication(), PlayerService.class).setAction("player.play").putExtra("book", book(101));
        PlayerService service = Robolectric.buildService(PlayerService.class, play).get();
        // The system's create, start and stop calls, with nothing run on the main thread in between.
        service.onCreate();
        service.onStartCommand(play, 0, 1);
        MediaPlaybackController controller = service.getPlaybackController();
        // The connection needs this (the main) thread: a release that waits for it is stopped after 20 s.
        Thread main = Thread.currentThread();
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(20000);
                main.interrupt();
            } catch (InterruptedException e) {
                // released in time
            }
        });
        watchdog.start();
        try {
            service.onDestroy();
        } finally {
            watchdog.interrupt();
        }
        assertTrue(controller.getMediaControllerFuture().isCancelled());
        assertFalse(PlayerService.isRunning());
    }

    static void command(String command, long seconds) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent("player.command").putExtra("player.command", command).putExtra("seconds", seconds));
    }

    /** The progress the replacement server holds for the app's user, in seconds (0 when none). */
    static double serverProgress(int id, String token) throws Exception {
        JsonElement p = JsonParser.parseString(new String(fetch("client-api/settings/progress/" + id, token), StandardCharsets.UTF_8))
                .getAsJsonObject().get("progress");
        return p == null || p.isJsonNull() ? 0 : p.getAsJsonObject().get("progress").getAsDouble();
    }
}
