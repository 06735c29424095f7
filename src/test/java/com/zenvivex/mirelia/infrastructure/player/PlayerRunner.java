package com.zenvivex.mirelia.infrastructure.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.session.MediaLibraryService;
import app.injection.SingletonComponentImpl;
import com.google.gson.JsonParser;
import com.zenvivex.mirelia.AppRunner;
import com.zenvivex.mirelia.infrastructure.models.User;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The player tests' host: the app with a registered user, its services run as the system runs them. */
public abstract class PlayerRunner extends AppRunner {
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
    @SuppressWarnings("unchecked")
    protected static void startApp() throws Exception {
        startMain(null);
        User user = (User) graph().userProvider.get();
        FutureTask<Object> task = new FutureTask<>(() -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> user.requestNewUser("request_ad_token", null, (Continuation<Object>) continuation)));
        new Thread(task).start();
        waitUntil(task::isDone);
        assertEquals(0, task.get());
    }

    protected static SingletonComponentImpl graph() {
        return (SingletonComponentImpl) ((GeneratedComponentManagerHolder) RuntimeEnvironment.getApplication()).generatedComponent();
    }

    /**
     * PlayerService as PlayerFragment.startPlayerService starts it; the binding that its own media
     * controller asks for reaches the session binder that onBind gives.
     */
    protected static PlayerService startPlayer(String bookJson) {
        return runPlayer(new Intent(RuntimeEnvironment.getApplication(), PlayerService.class).setAction("player.play").putExtra("book", bookJson));
    }

    /** PlayerService run on the start request given, as the system runs it. */
    protected static PlayerService runPlayer(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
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

    /** A service started with the intent given, as startService starts it. */
    protected static <T extends android.app.Service> void startService(Class<T> type, Intent intent) {
        services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
    }

    /** The last start request of the given service (the app starts services; the host runs them). */
    protected static Intent startedService(Class<?> type) {
        Intent found = null;
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); i != null;
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                found = i;
            }
        }
        return found;
    }

    /** What the app's local broadcasts with this action carry, as they come. */
    protected static <T> List<T> listen(String action, Function<Intent, T> extra) {
        List<T> values = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                values.add(extra.apply(intent));
            }
        }, new IntentFilter(action));
        return values;
    }

    /** Runs the main looper with the clock moving on (the player's and the app's timers), until the condition holds. */
    protected static void playUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 90000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            idleFor(10);
        }
    }

    /** A book as the API sends it. */
    protected static String book(int id) throws Exception {
        String json = new String(fetch("client-api/books/" + id, null), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject().get("book").toString();
    }

    protected static byte[] fetch(String path, String token) throws Exception {
        java.net.URLConnection connection = new URL(server.baseUrl() + path).openConnection();
        if (token != null) {
            connection.setRequestProperty("X-AUTH-TOKEN", token);
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
