/*
 * Hands push messages and token refreshes to the app's Firebase messaging service as intents, the
 * way the messaging library delivers them, and reads what was posted through Robolectric's shadow
 * notification manager. deliver builds the service with the intent and runs one start command, and
 * notifications() reads the posted notifications. The tests then follow a notification's content
 * intent into the main activity, or watch the preference store and the test server for the
 * registered token.
 */
package com.zenvivex.mirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.datastore.preferences.core.PreferencesKeys;
import app.billing.PreferenceStore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.zenvivex.mirelia.infrastructure.fcm.MireliaFcmService;
import com.zenvivex.mirelia.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages through the app's messaging service, as Firebase hands them on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class PushTest extends AppRunner {

    /**
     * The extras carry the message fields under the library's keys, such as gcm.notification.body
     * for the text. A fresh service instance is built for each call, so deliveries share no
     * service state.
     */
    private static void deliver(String action, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MireliaFcmService.class).setAction(action);
        intent.putExtras(extras);
        Robolectric.buildService(MireliaFcmService.class, intent).create().startCommand(0, 1);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A message with a book route posts its notification (after the cover); tapping it opens the book. */
    @Test
    public void bookMessageOpensBook() {
        // The cover is fetched before posting, so the network is switched on. Picasso's content
        // provider is set up because Picasso takes its context from it, and no such provider runs
        // under Robolectric by itself.
        setOnline(true);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Bundle message = new Bundle();
        message.putString("gcm.notification.body", "A new book for you");
        message.putString("route", "book/101");
        message.putString("id", "7");
        deliver(FirebaseMessagingService.ACTION_MESSAGING_EVENT, message);
        // Posting waits on the cover load, so the test polls for notification id 2 instead of
        // checking right after delivery.
        waitUntil(() -> notifications().getNotification(2) != null);
        Notification shown = notifications().getNotification(2);
        assertEquals("A new book for you", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull("the book's cover is the large icon", shown.getLargeIcon());

        // getSavedIntent gives the intent the PendingIntent wraps, which then launches the
        // activity as a tap would.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        // The route book/101 must end on the page for book 101 with its read button wired.
        waitUntil(() -> ReaderTest.bookPage(controller.get(), 101) != null);
    }

    /** A message with no route or an unknown kind opens the app without a route; one without text shows nothing. */
    @Test
    public void messagesWithoutTextOrRoute() {
        Bundle noText = new Bundle();
        noText.putString("route", "book/101");
        // A route but no body: this message must post nothing.
        deliver(FirebaseMessagingService.ACTION_MESSAGING_EVENT, noText);
        Bundle unknown = new Bundle();
        unknown.putString("gcm.notification.body", "Hello");
        unknown.putString("route", "planet/3");
        deliver(FirebaseMessagingService.ACTION_MESSAGING_EVENT, unknown);
        idleFor(200);
        // Id 2 now holds the message with the unknown route.
        Notification shown = notifications().getNotification(2);
        assertNotNull(shown);
        assertEquals("Hello", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The unknown route is dropped, so the tap intent has no route extra.
        assertNull(shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("route"));
        // Exactly one notification shows that the message without text posted nothing.
        assertEquals(1, notifications().size());
    }

    /** A new token is registered on the API and kept once the server accepts it. */
    @Test
    public void newTokenIsRegistered() {
        setOnline(true);
        Bundle token = new Bundle();
        token.putString("token", "token-42");
        deliver(FirebaseMessagingService.ACTION_NEW_TOKEN, token);
        // The preference store comes from the same singleton graph, through AdsBillingTest's
        // helper.
        PreferenceStore prefs = (PreferenceStore) AdsBillingTest.graph().preferenceStoreProvider.get();
        // Polls the pref_gcm_token preference until it equals the delivered token. The server log
        // is checked only after this, when the request has had time to arrive.
        waitUntil(() -> "token-42".equals(prefs.readValue(PreferencesKeys.stringKey("pref_gcm_token"))));
        // The whole event list is the failure message, to show what the server did receive.
        assertTrue(server.events().toString(), server.events().contains("POST /client-api/device/register"));
    }
}
