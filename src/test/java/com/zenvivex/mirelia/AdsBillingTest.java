package com.zenvivex.mirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import app.ads.AdsController;
import app.ads.PlayerMode;
import app.billing.BillingManager;
import app.billing.PreferenceStore;
import app.billing.PromoDialogManager;
import app.reader.ReaderFragment;
import app.ui.fragment.OneDayDialog;
import app.ui.fragment.TrialDialog;
import android.webkit.WebView;
import com.zenvivex.mirelia.app.AccountPlayerScreensTest;
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager;
import app.config.AppParams;
import app.injection.SingletonComponentImpl;
import app.book.BookFragment;
import app.ui.fragment.ResumePlaybackDialog;
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper;
import com.zenvivex.mirelia.infrastructure.models.User;
import com.zenvivex.mirelia.infrastructure.player.PlayerRunner;
import com.zenvivex.mirelia.infrastructure.player.PlayerService;
import com.zenvivex.mirelia.ui.MainActivity;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Ads through the app's AdsController and the ad SDK stand-ins, and the billing client that never
 * grants a purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class AdsBillingTest extends PlayerRunner {

    protected static SingletonComponentImpl graph() {
        return (SingletonComponentImpl) ((GeneratedComponentManagerHolder) RuntimeEnvironment.getApplication())
                .generatedComponent();
    }

    /**
     * Free time used up: the ads prompt opens, "watch ads" first opens the rewarded web page; when
     * it comes back with an error the SDK rewarded ad is loaded and shown, and closing it after the
     * reward grants ten more free minutes.
     */
    @Test
    public void rewardedAdGrantsFreeTime() {
        ActivityController<MainActivity> controller = startMain("book/101");
        MainActivity activity = controller.get();
        AdsController ads = (AdsController) graph().adsControllerProvider.get();
        useUpFreeTime(activity);
        waitUntil(() -> ads.getFreeSeconds() == 0);
        ResumePlaybackDialog prompt = (ResumePlaybackDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(ResumePlaybackDialog.Companion.getTAG());
        prompt.getBinding().watchAdsButton.performClick();
        idleFor(100);

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the rewarded web page is opened first", web);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(web.getData().toString(), "101", web.getData().getLastPathSegment());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mirelia://route/reward?error=closed")));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ads.isAdShowing());
        Dialog ad = ShadowDialog.getLatestDialog();
        ad.dismiss();
        waitUntil(() -> ads.getFreeSeconds() == 600);
        assertFalse(ads.isAdShowing());
    }

    /** Free time runs out while the player plays book 101 (ads accepted): waits for the ads prompt. */
    private void useUpFreeTime(MainActivity activity) {
        waitUntil(() -> ReaderTest.bookPage(activity, 101) != null);
        ((CurrentBookHelper) graph().currentBookHelperProvider.get()).setCurrentBook(ReaderTest.bookPage(activity, 101).getBook());
        PreferenceStore prefs = (PreferenceStore) graph().preferenceStoreProvider.get();
        prefs.setBoolean("ads_model_accepted", true);
        waitUntil(() -> prefs.getBoolean("ads_model_accepted"));
        ((AdsController) graph().adsControllerProvider.get()).consumeFreeSeconds(100000, PlayerMode.PLAYER);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(ResumePlaybackDialog.Companion.getTAG()) != null);
    }

    /** The ads prompt is up when the user leaves the app; back in it, "continue listening" closes the prompt. */
    @Test
    public void adsPromptClosesOnPlayAfterReturningToTheApp() {
        ActivityController<MainActivity> controller = startMain("book/101");
        MainActivity activity = controller.get();
        useUpFreeTime(activity);

        controller.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        idleFor(300);
        ResumePlaybackDialog prompt = (ResumePlaybackDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(ResumePlaybackDialog.Companion.getTAG());
        prompt.getBinding().playButton.performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(ResumePlaybackDialog.Companion.getTAG()) == null);
        assertNotNull(startedService(PlayerService.class));
    }

    /**
     * Ads accepted, the user plays a book from its page: the interstitial that MainActivity loaded
     * on resume is shown at the player's first playing tick (one is due every five minutes of
     * playback); its impression counts the day's and all shows, and its close sends the ad record.
     */
    @Test
    public void playbackShowsInterstitial() throws Exception {
        PreferenceStore prefs = (PreferenceStore) graph().preferenceStoreProvider.get();
        prefs.setBoolean("ads_model_accepted", true);
        waitUntil(() -> prefs.getBoolean("ads_model_accepted"));
        startApp();
        MainActivity activity = MireliaApplication.currentActivity();
        activity.routeTo("book/101", null);
        waitUntil(() -> ReaderTest.bookPage(activity, 101) != null);
        ReaderTest.bookPage(activity, 101).getView().findViewById(R.id.floating_play_button).performClick();
        // The play button starts the player service; the host runs it as the system would.
        AtomicReference<Intent> play = new AtomicReference<>();
        waitUntil(() -> play.updateAndGet(i -> i != null ? i : startedService(PlayerService.class)) != null);
        AdsController ads = (AdsController) graph().adsControllerProvider.get();
        startPlayer(play.get().getStringExtra("book"));
        playUntil(ads::isAdShowing);
        AppParams counters = (AppParams) graph().adsParamsProvider.get();
        waitUntil(() -> (Integer) await((scope, cont) -> counters.getInt(" iavc", 0, cont)) == 1);
        assertEquals(1L, (long) (Long) await((scope, cont) -> counters.getLong("iatc", 0L, cont)));

        adShown().dismiss();
        waitUntil(() -> !ads.isAdShowing() && server.events().contains("POST /client-api/ad/track"));
    }

    /**
     * The user leaves the app and comes back: with no app-open ad ready (the app started offline)
     * the return loads one; on the next return it shows over MainActivity, and is counted.
     */
    @Test
    public void returnToAppShowsAppOpenAd() {
        ActivityController<MainActivity> controller = startMain(null);
        controller.pause().stop().restart().resume();
        idleFor(300);
        assertNull(adShown());
        controller.pause().stop().restart().resume();
        waitUntil(() -> adShown() != null);
        AppParams counters = (AppParams) graph().adsParamsProvider.get();
        waitUntil(() -> (Integer) await((scope, cont) -> counters.getInt("aoavc", 0, cont)) == 1);
    }

    /**
     * A free user watched the rewarded ad that opens a book and listened, then subscribed: when the
     * subscription ends while reading and no free time is left, the reader closes and the one-day
     * pass is offered; buying it goes to the billing client, and the user stays unpaid.
     */
    @Test
    public void oneDayPassOfferedWhenSubscriptionEndsWhileReading() throws Exception {
        ActivityController<MainActivity> controller = startMain("book/102");
        MainActivity activity = controller.get();
        AccountPlayerScreensTest.requestUser();
        User user = (User) graph().userProvider.get();
        PreferenceStore prefs = (PreferenceStore) graph().preferenceStoreProvider.get();
        prefs.setBoolean("ads_model_accepted", true);
        waitUntil(() -> prefs.getBoolean("ads_model_accepted") && ReaderTest.bookPage(activity, 102) != null);
        AdsController ads = (AdsController) graph().adsControllerProvider.get();
        // The first play offers the trial; then a rewarded ad opens the player.
        BookFragment page = ReaderTest.bookPage(activity, 102);
        page.getView().findViewById(R.id.floating_play_button).performClick();
        waitUntil(() -> ReaderTest.find(page.getChildFragmentManager(), TrialDialog.class) != null);
        ReaderTest.find(page.getChildFragmentManager(), TrialDialog.class).dismiss();
        // The web reward needs a current book (none yet), so the play after shows the SDK's ad.
        page.getView().findViewById(R.id.floating_play_button).performClick();
        idleFor(300);
        page.getView().findViewById(R.id.floating_play_button).performClick();
        waitUntil(() -> adShown() != null);
        adShown().dismiss();
        AtomicReference<Intent> play = new AtomicReference<>();
        waitUntil(() -> play.updateAndGet(i -> i != null ? i : startedService(PlayerService.class)) != null);
        runPlayer(play.get());
        PromoDialogManager offers = (PromoDialogManager) graph().promoDialogManagerProvider.get();
        // The user listens, then pauses.
        playUntil(offers::isResumed);
        activity.findViewById(R.id.play_toggle_button).performClick();
        playUntil(() -> !PlayerService.isPlaying());

        // The store reports a subscription, which the app reads when it resumes; the user reads e-book 202.
        server.subscribe(user.getAccessToken(), System.currentTimeMillis() + 86400000L);
        controller.pause().resume();
        waitUntil(user::isSubscribed);
        activity.routeTo("book/202", null);
        waitUntil(() -> ReaderTest.bookPage(activity, 202) != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        ReaderTest.bookPage(activity, 202).getBinding().i.performClick();
        startService(DownloadManager.class, startedService(DownloadManager.class));
        playUntil(() -> ReaderTest.find(activity.getSupportFragmentManager(), ReaderFragment.class) != null);
        ReaderFragment reader = ReaderTest.find(activity.getSupportFragmentManager(), ReaderFragment.class);

        // The subscription ends and the free time is used up; the engine reports the page.
        server.subscribe(user.getAccessToken(), System.currentTimeMillis() - 1000L);
        controller.pause().resume();
        waitUntil(() -> !user.isSubscribed());
        ads.consumeFreeSeconds(100000, PlayerMode.READER);
        // The user closes the ads prompt that this opens.
        waitUntil(() -> ReaderTest.find(activity.getSupportFragmentManager(), ResumePlaybackDialog.class) != null);
        ReaderTest.find(activity.getSupportFragmentManager(), ResumePlaybackDialog.class).dismiss();
        // An hour has passed since the trial was offered.
        prefs.setLong(System.currentTimeMillis() - 3700000L, "pref_purchase_dialog_timestamp");
        WebView web = ReaderTest.webView(reader.getView());
        ReaderTest.call((ReaderFragment.JsBridge) shadowOf(web).getJavascriptInterface("android"),
                "{\"name\":\"ads_view\",\"seq\":1,\"payload\":{\"book\":\"202\",\"page\":2,\"pageHeight\":2700,\"fontSize\":20}}");
        waitUntil(() -> ReaderTest.find(activity.getSupportFragmentManager(), OneDayDialog.class) != null
                && ReaderTest.find(activity.getSupportFragmentManager(), OneDayDialog.class).getDialog().isShowing());
        OneDayDialog pass = ReaderTest.find(activity.getSupportFragmentManager(), OneDayDialog.class);
        assertFalse(reader.isAdded());
        pass.getDialog().findViewById(R.id.purchase_button).performClick();
        idleFor(1000);
        assertFalse(user.isSubscribed());
    }

    /** The full-screen ad on screen (the SDK's plain dialog; MainActivity's own dialogs are alerts). */
    static Dialog adShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getClass() == Dialog.class && d.isShowing()) return d;
        }
        return null;
    }

    /** A purchase started through the app's billing manager is never granted. */
    @Test
    public void billingLeavesPurchaseUnpaid() {
        ActivityController<MainActivity> controller = startMain(null);
        BillingManager billing = (BillingManager) graph().billingManagerProvider.get();
        User user = (User) graph().userProvider.get();
        billing.launchPurchaseFlow("sub_month", "subs", controller.get(), "test", null);
        List<?> purchases = await((scope, cont) -> billing.queryAllPurchases(cont));
        assertTrue(purchases.toString(), purchases.isEmpty());
        idleFor(500);
        assertFalse(user.isSubscribed());
        assertFalse(server.events().toString(), server.events().contains("POST /client-api/inapp/sync/play"));
    }

    /** Runs a suspending call of the app on a background thread while the main looper goes on. */
    @SuppressWarnings("unchecked")
    static <T> T await(Function2<CoroutineScope, Continuation<? super T>, Object> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        new Thread(() -> {
            try {
                result.set(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call));
            } catch (Throwable t) {
                result.set(t);
            }
        }).start();
        waitUntil(() -> result.get() != null);
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        return (T) result.get();
    }
}
