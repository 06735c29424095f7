/*
 * Tests that take the ApiInterface and User from the app's Hilt component and call the replacement
 * server over loopback. The API's suspend functions are called from Java by reflection: method
 * finds a function by name and parameter count, and call appends the continuation. run then drives
 * the call with runBlocking on a new thread while waitUntil keeps the main looper going, and
 * unboxes a kotlin.Result. ok and failure split that value into the response object or the
 * exception held in a Result.Failure. The tests expect the user to have no token until
 * requestNewUser or requestSiteUser gives it one.
 */
package com.zenvivex.mirelia.infrastructure.api;

import static org.junit.Assert.*;

import app.injection.SingletonComponentImpl;
import com.zenvivex.mirelia.AppRunner;
import com.zenvivex.mirelia.infrastructure.models.*;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.HttpException;

/**
 * The app's API client (the Retrofit interface) and User, as the application's graph builds them,
 * against the replacement server over loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest extends AppRunner {
    /**
     * Both are taken from the same singleton graph the app uses.
     */
    private ApiInterface api;
    private User user;

    @Before
    public void graph() {
        // Online is set explicitly here, because one test switches it off.
        setOnline(true);
        SingletonComponentImpl graph = (SingletonComponentImpl)
                ((GeneratedComponentManagerHolder) RuntimeEnvironment.getApplication()).generatedComponent();
        api = graph.apiInterfaceProvider.get();
        user = (User) graph.userProvider.get();
    }

    @Test
    public void newAnonymousUserGetsATokenAndAMerchant() throws Exception {
        assertFalse(user.isAuthorized());
        // A result of 0 means success, after which the user holds a token and a merchant id.
        assertEquals(0, run(c -> user.requestNewUser("add_favorite", null, c)));
        assertTrue(user.isAuthorized());
        assertTrue(user.isAnonymousSession());
        assertFalse(user.getAccessToken().isEmpty());
        assertNotNull(user.getMerchantId());
        // The token is sent: the account's status comes back, with no subscription; the local
        // push choice (off) differs from the profile's (on at the server), so it is sent and kept.
        assertEquals(0, run(c -> user.updateRemoteSubscriptionStatus("test", c)));
        assertFalse(user.isSubscribed());
        assertFalse(user.getPrefUtils().getBoolean("pref_receive_push"));
        run(c -> user.loadProfileSettings(c));
        assertFalse(user.getPrefUtils().getBoolean("pref_receive_push"));
        // The server's profile also reads off, so the local choice was sent rather than
        // overwritten.
        assertFalse(((ProfileResponse) ok(call("getProfile"))).getSettings().getReceivePushNotifications());
    }

    @Test
    public void genresAndAGenresBooksPageByPage() throws Exception {
        GenresResponse genres = ok(call("getGenres", "audiobooks", 0, 20));
        List<String> names = new ArrayList<>();
        for (Genre g : genres.getGenres()) names.add(g.getName());
        assertEquals(List.of("Fiction", "Science", "Children"), names);
        assertTrue(genres.getGenres().get(0).getHaveSubgenres());
        assertEquals("Fantasy", ((GenresResponse) ok(call("getSubgenres", 1, "audiobooks", 0, 20))).getGenres().get(0).getName());

        // Pages 0 and 1 of genre 1 are read with three books per page. With countAll 5, the first
        // page must hold 3 books and both pages together the five expected ids.
        BooksResponse first = ok(call("getGenrePopularBooks", 1, "audiobooks", 0, 3));
        BooksResponse second = ok(call("getGenrePopularBooks", 1, "audiobooks", 1, 3));
        assertEquals(0, first.getPaging().getPage());
        assertEquals(1, second.getPaging().getPage());
        assertEquals(5, first.getPaging().getCountAll());
        List<Integer> ids = new ArrayList<>(ids(first.getBooks()));
        assertEquals(3, ids.size());
        ids.addAll(ids(second.getBooks()));
        // The ids are compared as a set, so their order across pages is not checked.
        assertEquals(Set.of(101, 102, 103, 104, 108), new HashSet<>(ids));
    }

    @Test
    public void collectionAndItsBooks() throws Exception {
        assertEquals("Weekend Picks", ((CollectionResponse) ok(call("getCollection", 3))).getCollection().getTitle());
        // A List is compared, so the collection's book order is checked as well as its members.
        assertEquals(List.of(106, 105, 107, 108), ids(((BooksResponse) ok(call("getCollectionBooks", 3, 0))).getBooks()));
    }

    @Test
    public void searchByWordsAndPrefixWithinTheType() throws Exception {
        BooksResponse any = ok(call("searchBooks", "orchard", "any"));
        assertEquals(Set.of(101, 102, 201), new HashSet<>(ids(any.getBooks())));
        // The type narrows the same query: 201 matches "orchard" under any type but is dropped for
        // audiobooks.
        BooksResponse audio = ok(call("searchBooks", "orchard", "audiobooks"));
        assertEquals(Set.of(101, 102), new HashSet<>(ids(audio.getBooks())));
        BooksResponse prefix = ok(call("searchBooksPrefix", "gla", "audiobooks"));
        assertEquals(List.of(101), ids(prefix.getBooks()));
        assertEquals("Clara", ((SearchAuthorsResponse) ok(call("searchAuthors", "wendt"))).getAuthors().get(0).getFirstName());
        Author reader = ((SearchAuthorsResponse) ok(call("searchReadersPrefix", "ros"))).getAuthors().get(0);
        assertEquals("Elena Ross", reader.getFirstName() + " " + reader.getLastName());
    }

    @Test
    public void favouritesAddedListedAndRemoved() throws Exception {
        run(c -> user.requestNewUser("add_favorite", null, c));
        ok(call("addToPlaylist", 101, "favorites", ""));
        ok(call("addToPlaylist", 201, "favorites", ""));
        // Filtered to audiobooks, 201 is left out of the ids. The paged list under any type gives
        // both books in the reverse of the order they were added.
        assertEquals(List.of(101), ((FavoritesListResponse) ok(call("getPlaylistFavorites", "favorites", "audiobooks"))).getIds());
        assertEquals(List.of(201, 101), ids(((PagedPlaylistResponse) ok(call("getPagedPlaylist", "favorites", "any", 20, 0))).getBooks()));
        ok(call("removeFromPlaylist", 101, "favorites"));
        assertEquals(List.of(201), ((FavoritesListResponse) ok(call("getPlaylistFavorites", "favorites", "any"))).getIds());
        // The same page asked again is the server's new answer, not a cached one.
        assertEquals(List.of(201), ids(((PagedPlaylistResponse) ok(call("getPagedPlaylist", "favorites", "any", 20, 0))).getBooks()));
    }

    @Test
    public void progressAndBookmarksWrittenAndReadBack() throws Exception {
        run(c -> user.requestNewUser("request_ad_token", null, c));
        // Progress is sent as a list; the stored entry then reads back 0.25 with a positive
        // timestamp.
        ok(call("updateProgressMulti", List.of(new Progress(101, 0.25))));
        Progress progress = ((ProgressResponse) ok(call("getProgress", 101))).getProgress();
        assertEquals(0.25, progress.getProgress(), 1e-9);
        assertTrue(progress.getTimestamp() > 0);

        Bookmark mark = new Bookmark();
        mark.setProgress(0.5);
        mark.setName("Frost");
        // The data string is opaque JSON, and the check below shows it is returned unchanged.
        mark.setData("{\"cfi\":\"/4/2\"}");
        // Adding answers with the book's bookmarks; the first is the one just saved, with an id
        // assigned.
        Bookmark saved = ((BookmarksResponse) ok(call("addBookmark", 101, mark))).getBookmarks().get(0);
        assertNotNull(saved.getId());
        assertEquals("Frost", saved.getName());
        assertEquals("{\"cfi\":\"/4/2\"}", saved.getData());
        assertEquals(1, ((BookmarksResponse) ok(call("getBookmarks", 101))).getBookmarks().size());
        // Deleting also answers with the remaining list, which is empty after the only bookmark is
        // removed.
        assertTrue(((BookmarksResponse) ok(call("deleteBookmark", 101, saved.getId()))).getBookmarks().isEmpty());
    }

    @Test
    public void loginByCodeThroughChallengeCompletionAndToken() throws Exception {
        run(c -> user.requestNewUser("add_favorite", null, c));
        // The anonymous token is kept to show that the login replaces it.
        String anonymous = user.getAccessToken();
        ChallengeAuthBody body = new ChallengeAuthBody();
        body.setUsername("reader@example.org");
        AuthChallengeResponse.Challenge challenge =
                ((AuthChallengeResponse) ok(call("createAuthChallenge", body))).getChallenge();
        assertFalse(challenge.isCompleted());
        // The expiry must lie in the future when the challenge is created.
        assertTrue(challenge.getExpireDate().getTime() > System.currentTimeMillis());
        assertNotNull(server.completeChallenge(challenge.getCode()));
        AuthChallengeResponse.Challenge done =
                ((AuthChallengeResponse) ok(call("getAuthChallengeInfo", challenge.getCode()))).getChallenge();
        assertTrue(done.isCompleted());

        // The site token from the completed challenge signs in. A result of 0 is success, after
        // which the session is a site account and no longer anonymous.
        assertEquals(0, run(c -> user.requestSiteUser(done.getSiteAuthToken(), "login_code", c)));
        assertTrue(user.isSiteAccount());
        assertFalse(user.isAnonymousSession());
        assertNotEquals(anonymous, user.getAccessToken());
    }

    @Test
    public void errorsReachTheCallerAsFailures() throws Exception {
        // Without a token, a call that needs one is stopped on the device.
        assertTrue(failure(call("getPlaylistFavorites", "favorites", "any")) instanceof NotAuthorizedException);
        // A 400 with a code, and the login that rests on it leaves the user signed out.
        assertTrue(failure(call("loginWithExternalToken", "unknown", null)) instanceof BadRequestException);
        // With the same unknown token, requestSiteUser returns 2 rather than 0, and no authorised
        // session is left.
        assertEquals(2, run(c -> user.requestSiteUser("unknown", "login_code", c)));
        assertFalse(user.isAuthorized());
        // An unknown id: the HTTP status reaches the caller.
        assertEquals(404, ((HttpException) failure(call("getBook", 999))).code());
    }

    @Test
    public void aCallEndingBeforeItsCallerSuspendsGivesAnUnboxedResult() throws Exception {
        // A Kotlin caller takes what a Result-returning suspend function returns at once as the
        // Result's content, and what it resumes the caller with later as a boxed Result. A call
        // refused on the device (no token, offline) often ends before its caller has suspended.
        setOnline(false);
        // The function takes two arguments plus the continuation, and method matches its suffixed
        // name.
        Method favorites = method("getPlaylistFavorites", 2);
        // The loop runs up to 1500 tries and stops once three calls have returned at once. A call
        // that suspends is checked through the boxed value it resumes with instead.
        for (int i = 0, atOnce = 0; i < 1500 && atOnce < 3; i++) {
            CompletableFuture<Object> resumed = new CompletableFuture<>();
            Object value = favorites.invoke(api, "favorites", "any", new Continuation<Object>() {
                public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
                public void resumeWith(Object result) { resumed.complete(result); }
            });
            // COROUTINE_SUSPENDED means the result comes later through resumeWith, boxed in a
            // Result and unboxed here by reflection.
            if (value == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                Object boxed = resumed.get(5, TimeUnit.SECONDS);
                assertTrue(boxed instanceof Result);
                value = Result.class.getMethod("unbox-impl").invoke(boxed);
            } else {
                // A value returned at once must already be the Result's content, here a
                // Result.Failure, not a Result wrapper.
                assertFalse("returned at once, still boxed: " + value, value instanceof Result);
                atOnce++;
            }
            // Either way, the content must be the device-side refusal.
            assertTrue(failure(value) instanceof NotAuthorizedException);
        }
    }

    // ---- helpers ----

    /** A call of a suspending function, given the continuation. */
    interface Suspending {
        Object run(Continuation<Object> continuation);
    }

    /** Runs the call to its end on a worker thread while the main looper keeps running. */
    @SuppressWarnings("unchecked")
    private static Object run(Suspending suspending) throws Exception {
        // runBlocking hands the lambda a continuation. Passing it on means the block ends with
        // whatever the suspend function returns or resumes with.
        FutureTask<Object> task = new FutureTask<>(() -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> suspending.run((Continuation<Object>) continuation)));
        // The call runs on its own thread, so the main looper stays free while waitUntil polls for
        // the task to finish.
        new Thread(task).start();
        waitUntil(task::isDone);
        // If the block failed, get rethrows that failure wrapped in an ExecutionException.
        Object result = task.get();
        // The API's calls give a kotlin.Result: its value, or a Result.Failure.
        return result instanceof Result ? result.getClass().getMethod("unbox-impl").invoke(result) : result;
    }

    /** A method of the API: Kotlin gives functions that return a Result a suffixed JVM name. */
    private static Method method(String name, int arguments) throws NoSuchMethodException {
        for (Method method : ApiInterface.class.getMethods()) {
            // Kotlin names Result-returning functions with a hyphen and a suffix, so only the part
            // before the first hyphen is compared; the extra parameter is the continuation. With
            // two matching overloads, whichever getMethods lists first is used.
            if (method.getName().split("-")[0].equals(name) && method.getParameterCount() == arguments + 1) return method;
        }
        throw new NoSuchMethodException(name);
    }

    private Object call(String name, Object... args) throws Exception {
        Method method = method(name, args.length);
        // The copy is one slot longer. The last slot is filled inside run with the continuation
        // that runBlocking supplies.
        Object[] all = Arrays.copyOf(args, args.length + 1);
        return run(c -> {
            all[args.length] = c;
            try {
                return method.invoke(api, all);
            } catch (ReflectiveOperationException e) {
                // Reflection errors surface as an IllegalStateException on the worker thread, and
                // then from task.get.
                throw new IllegalStateException(e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T ok(Object value) {
        // A Result.Failure becomes a failed assertion, with the server or device exception as its
        // cause.
        if (value instanceof Result.Failure) {
            throw new AssertionError("call failed", ((Result.Failure) value).exception);
        }
        return (T) value;
    }

    private static Throwable failure(Object value) {
        // failure does the reverse of ok: any value that is not a Result.Failure fails the
        // assertion.
        assertTrue("expected a failure, got " + value, value instanceof Result.Failure);
        return ((Result.Failure) value).exception;
    }

    private static List<Integer> ids(List<Book> books) {
        List<Integer> ids = new ArrayList<>();
        for (Book book : books) ids.add(book.getId());
        return ids;
    }
}
