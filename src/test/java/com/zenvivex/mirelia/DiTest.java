/*
 * Checks under Robolectric that the application, the main activity and its noteworthy pages, the
 * download and push services, and the search screen's view model all get their fields from the one
 * Hilt singleton component held by the application. graph() reaches that component through the
 * holder interface Hilt generates. Each test compares a field, by identity, with a fresh get() on
 * the matching provider of that component. A match shows the field holds the graph's scoped
 * instance.
 */
package com.zenvivex.mirelia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.view.Menu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import app.injection.SingletonComponentImpl;
import app.noteworthy.NoteworthyFragment;
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager;
import com.zenvivex.mirelia.infrastructure.fcm.MireliaFcmService;
import com.zenvivex.mirelia.ui.MainActivity;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import search.BooksViewModel;
import search.SearchFragment;

/**
 * The application from the manifest builds the graph, and the activity, fragment,
 * service and view model that the program creates get their fields from it.
 */
@RunWith(RobolectricTestRunner.class)
public class DiTest extends AppRunner {

    /**
     * Casts the Robolectric application to Hilt's generated holder, and its component to the
     * generated singleton implementation, so the tests can read provider fields directly. The cast
     * throws ClassCastException if the manifest's application is not a Hilt-generated one.
     */
    private static SingletonComponentImpl graph() {
        return (SingletonComponentImpl) ((GeneratedComponentManagerHolder) RuntimeEnvironment.getApplication())
                .generatedComponent();
    }

    @Test
    public void applicationFromManifestBuildsGraphAndInjectsItself() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MireliaApplication);
        MireliaApplication app = (MireliaApplication) RuntimeEnvironment.getApplication();
        // The application's static flag must already be set before any test code runs.
        assertTrue(MireliaApplication.isInitialized);
        SingletonComponentImpl graph = graph();
        // graph() and the application's own accessor must return the same component, so there is a
        // single graph to compare against.
        assertSame(graph, app.generatedComponent());
        // singletons: one instance per graph, and the application's fields are those
        assertSame(graph.navigatorProvider.get(), graph.navigatorProvider.get());
        // Each field is compared by identity with a provider get(), which only matches if the
        // field came from this graph's scoped binding.
        assertSame(graph.navigatorProvider.get(), app.getRouter());
        assertSame(graph.adsControllerProvider.get(), app.getAdsManager());
        assertSame(graph.analyticsTrackerProvider.get(), app.getTrackingUtils());
        // the channel that pushes are posted to
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The lookup returns null unless the channel with the id from the resources was registered
        // before the test ran.
        assertNotNull(manager.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));
    }

    @Test
    public void activityAndItsFragmentsGetTheGraphsObjects() {
        // Starts the main activity with a null argument and takes the created instance from its
        // controller.
        MainActivity activity = startMain(null).get();
        SingletonComponentImpl graph = graph();
        assertSame(graph.navigatorProvider.get(), activity.getRouter());
        assertSame(graph.userProvider.get(), activity.getUser());
        assertSame(graph.apiInterfaceProvider.get(), activity.getApiInterface());
        assertSame(graph.currentBookHelperProvider.get(), activity.getCurrentBookHelper());
        // the noteworthy tab's pages are Hilt fragments
        waitUntil(() -> !noteworthyPages(activity).isEmpty());
        for (NoteworthyFragment page : noteworthyPages(activity)) {
            assertSame(graph.navigatorProvider.get(), page.getRouter());
            assertSame(graph.progressSyncManagerProvider.get(), page.getBooksManager());
            // The injected context must be the application itself, not the activity.
            assertSame(RuntimeEnvironment.getApplication(), page.getAppContext());
            // The factory is only checked for presence, not identity.
            assertNotNull(page.getViewModelFactory());
        }
    }

    @Test
    public void servicesGetTheGraphsObjects() {
        SingletonComponentImpl graph = graph();
        // the downloads service, as the book page starts it
        ServiceController<DownloadManager> downloads = Robolectric.buildService(DownloadManager.class).create();
        DownloadManager service = downloads.get();
        assertSame(graph.userProvider.get(), service.getUser());
        assertSame(graph.apiInterfaceProvider.get(), service.getApiInterface());
        assertSame(graph.httpClientProvider.get(), service.getOkHttpClient());
        assertSame(graph.localCollectionProvider.get(), service.getCache());
        assertSame(graph.progressSyncManagerProvider.get(), service.getBooksManager());
        // Destroyed so that its onDestroy runs before the push service is built.
        downloads.destroy();
        // the push service, as the messaging library creates it
        ServiceController<MireliaFcmService> push = Robolectric.buildService(MireliaFcmService.class).create();
        assertSame(graph.userProvider.get(), push.get().getUser());
        assertSame(graph.apiInterfaceProvider.get(), push.get().getApi());
        assertSame(graph.firebaseAnalyticsHelperProvider.get(), push.get().getFirebaseAnalyticsHelper());
        // The store is only checked for presence, not identity.
        assertNotNull(push.get().getStore());
        push.destroy();
    }

    @Test
    public void searchScreensViewModelComesFromHiltsFactory() {
        MainActivity activity = startMain(null).get();
        Menu menu = activity.getBinding().topAppBar.getMenu();
        // The menu is filled after start, so the test waits for the search item.
        // performIdentifierAction returns true only if the item was handled.
        waitUntil(() -> menu.findItem(R.id.action_search) != null);
        assertTrue(menu.performIdentifierAction(R.id.action_search, 0));
        // Gives the fragment transaction time to commit before the fragment is looked up by its
        // tag.
        idleFor(200);
        Fragment search = activity.getSupportFragmentManager().findFragmentByTag(SearchFragment.Companion.getTAG());
        assertNotNull(search);
        // With no factory given, the provider uses the fragment's default factory, so the view
        // model's api field shows whether the graph built it.
        BooksViewModel viewModel = new ViewModelProvider(search).get(BooksViewModel.class);
        assertSame(graph().apiInterfaceProvider.get(), viewModel.getApi());
        // kept by the screen: the same one on a second request
        assertSame(viewModel, new ViewModelProvider(search).get(BooksViewModel.class));
    }

    /**
     * Looks exactly one level down, at the direct children of each top-level fragment; pages
     * nested deeper are not found. The result is empty until some tab has its children.
     */
    private static List<NoteworthyFragment> noteworthyPages(MainActivity activity) {
        List<NoteworthyFragment> pages = new ArrayList<>();
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : tab.getChildFragmentManager().getFragments()) {
                if (child instanceof NoteworthyFragment) {
                    pages.add((NoteworthyFragment) child);
                }
            }
        }
        return pages;
    }
}
