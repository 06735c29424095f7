/*
 * Starts MainActivity under Robolectric against the replacement server, opens each paywall or
 * offer dialog from the control that triggers it, and checks what it shows and that no
 * subscription becomes active. Fragments are found and the server is reached through the helpers
 * of AccountScreensTest, and the user is registered through AccountPlayerScreensTest.requestUser.
 * shown reports a dialog only while it is on screen. So each test polls it with waitUntil after a
 * click until the dialog appears, and checks for null after a close. The profile and book dialogs
 * live in those fragments' child managers, and the promo dialog lives in the activity's manager.
 */
package com.zenvivex.mirelia.app;

import static com.zenvivex.mirelia.app.AccountPlayerScreensTest.requestUser;
import static com.zenvivex.mirelia.app.AccountScreensTest.bookPage;
import static com.zenvivex.mirelia.app.AccountScreensTest.call;
import static com.zenvivex.mirelia.app.AccountScreensTest.screen;
import static com.zenvivex.mirelia.app.AccountScreensTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.ui.fragment.PromoSubscriptionDialog;
import org.robolectric.android.controller.ActivityController;

import android.view.View;
import android.view.ViewGroup;
import java.util.List;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.book.BookFragment;
import app.ui.fragment.DownloadDialog;
import app.ui.fragment.EnergySavingDialog;
import app.ui.fragment.SubscriptionPurchaseDialog;
import app.ui.fragment.TrialDialog;
import com.zenvivex.mirelia.AppRunner;
import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The paywall and offer dialogs, each opened from its trigger; buying stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest extends AppRunner {

    @Test
    public void subscriptionPurchaseListsServerPlansAndBuyingStaysUnpaid() {
        MainActivity main = startMain(null).get();
        // Selecting the tab item runs the same path as a tap, so ProfileFragment is put in the
        // container before the wait below finds it.
        main.getBinding().bottomNavigation.setSelectedItemId(R.id.nav_profile);
        waitUntil(() -> screen(main, "ProfileFragment") != null);
        Fragment profile = screen(main, "ProfileFragment");
        // The subscription section's texts are words, not their resource names.
        List<String> texts = visibleTexts(profile.getView());
        assertTrue(texts.toString(), texts.contains("All books without ads, with downloads") && texts.contains("No subscription yet"));
        // The purchase dialog is added to the profile's child fragment manager, which is why shown
        // is given that manager and not the activity's.
        profile.getView().findViewById(R.id.buy_subs_button_layout).performClick();
        waitUntil(() -> shown(profile.getChildFragmentManager(), SubscriptionPurchaseDialog.class) != null);
        DialogFragment dialog = shown(profile.getChildFragmentManager(), SubscriptionPurchaseDialog.class);
        ViewGroup plans = dialog.getDialog().findViewById(R.id.purchase_buttons_container);
        // The replacement's two plans (its one-day pass is not listed).
        waitUntil(() -> plans.getChildCount() == 2);
        // Tapping the first plan closes the dialog within the idle time, yet the stored preference
        // still reports no active subscription.
        plans.getChildAt(0).performClick();
        idleFor(1000);
        assertNull(shown(profile.getChildFragmentManager(), SubscriptionPurchaseDialog.class));
        assertFalse(user().getPrefUtils().isSubscriptionActive());
    }

    @Test
    public void bookPlayAndDownloadOpenTheirPaywalls() {
        MainActivity main = startMain("book/202").get();
        // The loading indicator doubles as the download button, which is clicked below, so the
        // wait covers both the page and that view.
        waitUntil(() -> bookPage(main) != null && bookPage(main).getLoadingIndicator() != null);
        BookFragment book = bookPage(main);
        assertTrue(visibleTexts(book.getView()).contains("Publisher: Fenwick Lane Press"));
        // An e-book without access: the play button offers the trial.
        book.getView().findViewById(R.id.floating_play_button).performClick();
        waitUntil(() -> shown(book.getChildFragmentManager(), TrialDialog.class) != null);
        DialogFragment trial = shown(book.getChildFragmentManager(), TrialDialog.class);
        // The trial dialog is closed first so that the download click below acts on the page and
        // not on the open dialog.
        trial.getDialog().findViewById(R.id.close_button).performClick();
        idleFor(300);
        // The download button offers the download paywall.
        book.getLoadingIndicator().performClick();
        waitUntil(() -> shown(book.getChildFragmentManager(), DownloadDialog.class) != null);
        assertTrue(visibleTexts(shown(book.getChildFragmentManager(), DownloadDialog.class).getDialog().getWindow()
                .getDecorView()).contains("Read and download at any time"));
        assertFalse(user().getPrefUtils().isSubscriptionActive());
    }

    @Test
    public void energySavingHintOnSamsungProfile() {
        // The manufacturer is set before the start, so the profile sees it when it is created and
        // shows the energy-saving hint on its own.
        ShadowBuild.setManufacturer("samsung");
        MainActivity main = startMain(null).get();
        main.getBinding().bottomNavigation.setSelectedItemId(R.id.nav_profile);
        waitUntil(() -> screen(main, "ProfileFragment") != null);
        Fragment profile = screen(main, "ProfileFragment");
        waitUntil(() -> shown(profile.getChildFragmentManager(), EnergySavingDialog.class) != null);
        DialogFragment hint = shown(profile.getChildFragmentManager(), EnergySavingDialog.class);
        hint.getDialog().findViewById(R.id.ok).performClick();
        idleFor(300);
        assertNull(shown(profile.getChildFragmentManager(), EnergySavingDialog.class));
        // After OK the hint is gone, and the profile still shows the button that reopens the
        // energy-saving settings.
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.samsung_energy_saving_button).getVisibility());
    }

    @Test
    public void promoOfferOpensFromBookFinishedAndBuyingStaysUnpaid() {
        ActivityController<MainActivity> controller = startMain(null);
        MainActivity main = controller.get();
        // The user is registered before the offer is posted to the server.
        requestUser();
        // The server made this user the yearly offer when they finished a book.
        call("POST", "offers/bookCompleted/103");
        // The profile loads the user's offers and shows the first in its banner.
        main.getBinding().bottomNavigation.setSelectedItemId(R.id.nav_profile);
        waitUntil(() -> screen(main, "ProfileFragment") != null && screen(main, "ProfileFragment").getView()
                .findViewById(R.id.buy_promo_subs_button_layout).getVisibility() == View.VISIBLE);
        // The book-finished notification, opened a third time, offers the yearly promo.
        Intent finished = new Intent(main, MainActivity.class).putExtra("requestCode", 1021);
        // The first two openings of the book-finished notification (request code 1021) show no
        // promo. Each pass pauses, delivers the intent and resumes, as the system does for a
        // running activity.
        for (int i = 0; i < 2; i++) {
            controller.pause().newIntent(finished).resume();
            idleFor(300);
            assertNull(shown(main.getSupportFragmentManager(), PromoSubscriptionDialog.class));
        }
        controller.pause().newIntent(finished).resume();
        waitUntil(() -> shown(main.getSupportFragmentManager(), PromoSubscriptionDialog.class) != null);
        DialogFragment promo = shown(main.getSupportFragmentManager(), PromoSubscriptionDialog.class);
        // Buying opens the offer's page; nothing is paid in the app.
        promo.getDialog().findViewById(R.id.buy_promo_button).performClick();
        // The purchase leaves the app: the next started activity carries the server base URL plus
        // offers/year as its data.
        assertEquals(server.baseUrl() + "offers/year", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(user().isSubscribed());
    }

    /**
     * Looks only at the manager's own fragments and not at their children. It returns the first
     * instance of the type whose dialog exists and is showing, or null otherwise, so a dismissed
     * dialog also counts as null.
     */
    static DialogFragment shown(FragmentManager manager, Class<? extends DialogFragment> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }
}
