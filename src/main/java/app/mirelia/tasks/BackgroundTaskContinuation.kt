/*
 * Runs one of twenty suspendable background jobs, chosen by the integer task type fixed at
 * construction, against the receiver and input objects supplied with it. The instance is itself a
 * suspend function, so it can be handed straight to a coroutine builder or withContext, and invoke
 * routes to the matching private runner. Most runners cast the receiver or input to a concrete
 * view model, fragment, repository or service, call its API or flow, and return Unit. UI-facing
 * results are pushed to the main dispatcher with withContext, and the user-state tasks suspend
 * while they collect a flow.
 */
package app.mirelia.tasks

import android.util.Log
import auth.ChallengeFailureTask
import auth.ChallengeSuccessTask
import auth.PhoneLoginFragment
import book.BookViewModel
import bookmarks.BookmarksViewModel
import callbacks.MainThreadTask
import callbacks.UserStateCollector
import collection.CollectionViewModel
import com.zenvivex.mirelia.infrastructure.fcm.MireliaFcmService
import com.zenvivex.mirelia.infrastructure.models.AuthChallengeResponse
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import com.zenvivex.mirelia.infrastructure.models.ChallengeAuthBody
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.models.GenresResponse
import com.zenvivex.mirelia.infrastructure.models.Paging
import com.zenvivex.mirelia.infrastructure.models.RecommendationsResponse
import com.zenvivex.mirelia.infrastructure.models.SubscriptionsResponse
import com.zenvivex.mirelia.infrastructure.models.User
import app.tracking.a_2
import genres.GenresViewModel
import genres.SubgenresViewModel
import h5.g_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.dispatch3.h2_2
import org.json.JSONException
import org.json.JSONObject
import pd.f1_2
import pd.h1_2
import pd.j1_2
import pd.k0_2
import pd.n_2
import pd.u0_2
import pd.w0_2
import app.reader.ReaderFragment
import repositories.BooksRepository
import repositories.CollectionsRepository
import repositories.HistoryRepository
import repositories.PurchasesRepository
import repositories.SubscriptionsRepository
import firebase.sessions.config.f_2
import firebase.sessions.config.k_2
import subscriptions.SubscriptionsFragment
import ub.j_2
import ui.ReaderModeTask

/**
 * Each job reads only the fields it casts. A wrong type for the chosen task fails with
 * ClassCastException when the cast runs, not at construction. The receiver is a var, but nothing
 * in this class reassigns it.
 */
class BackgroundTaskContinuation(private val taskType: Int, private var receiver: Any?, private val input: Any?) : suspend (Any?) -> Any? {
    /** The order the callers use: input first, then the receiver, then the task type. */
    constructor(input: Any?, receiver: Any?, taskType: Int) : this(taskType, receiver, input)

    /**
     * Only task 7 reads the invoke argument, and it must be a JSONObject. Any type outside 0 to
     * 18, such as 19 or -1, falls through to the bookmark save in runTaskNineteen.
     */
    override suspend fun invoke(value: Any?): Any? = when (taskType) {
        0 -> runTaskZero()
        1 -> runTaskOne()
        2 -> runTaskTwo()
        3 -> runTaskThree()
        4 -> runTaskFour()
        5 -> runTaskFive()
        6 -> runTaskSix()
        7 -> runTaskSeven(value as JSONObject)
        8 -> runTaskEight()
        9 -> runTaskNine()
        10 -> runTaskTen()
        11 -> runTaskEleven()
        12 -> runTaskTwelve()
        13 -> runTaskThirteen()
        14 -> runTaskFourteen()
        15 -> runTaskFifteen()
        16 -> runTaskSixteen()
        17 -> runTaskSeventeen()
        18 -> runTaskEighteen()
        else -> runTaskNineteen()
    }

    private suspend fun runTaskZero(): Any? {
        val actor = input as g_2
        // The loop needs at least one pending item before it starts. A counter of 0 or less throws
        // instead of entering the do-while.
        if (!((actor.f as a_2).c.get() > 0)) {
            throw IllegalStateException("Check failed.")
        }
        // Consume queued messages until the pending counter drops to zero.
        do {
            // Cancellation is checked before each receive, so a cancelled scope stops the loop
            // between items rather than after the counter empties.
            actor.c.ensureActive()
            actor.d(actor.e.receive())
        } while ((actor.f as a_2).c.decrementAndGet() != 0)
        return Unit
    }

    private suspend fun runTaskOne(): Any? {
        val model = input as GenresViewModel
        val genresFlow = model.genresFlow
        // Requests one page of up to 100 genres from offset 0 for the model's content type.
        val result = model.apiInterface.getGenres(model.contentType.toString(), 0, 100)
        if (result.isSuccess) {
            val response: GenresResponse = result.getOrThrow()
            // A successful response with null items emits nothing, so collectors keep their
            // previous list.
            response.getItems()?.let { genres ->
                genresFlow.emit(genres)
            }
        }
        // Only the failure path emits an empty list. For a Result, success and failure are
        // exclusive, so at most one emit runs for an error.
        if (result.exceptionOrNull() != null) {
            genresFlow.emit(emptyList())
        }
        return Unit
    }

    private suspend fun runTaskTwo(): Any? {
        val model = input as SubgenresViewModel
        val genres = model.genres
        // Loads a page of 20 subgenres at the model's current offset. This runner never advances
        // the offset, so the caller has to move it between pages.
        val result = model.apiInterface.getSubgenres(model.parentId, model.contentType.toString(), model.offset, 20)
        if (result.isSuccess) {
            val response: GenresResponse = result.getOrThrow()
            response.getItems()?.let { values ->
                genres.addAll(values)
            }
            val paging: Paging? = response.getPaging()
            // The total comes from paging when it is present, else from this page's size, else 0.
            // For example, with no paging and 20 items the total becomes 20.
            model.total = paging?.getTotal() ?: response.getItems()?.size ?: 0
            model.genresFlow.emit(genres)
        }
        return Unit
    }

    private suspend fun runTaskThree(): Any? {
        val sessions = receiver as n_2
        val settings = sessions.b
        val subscribers = qd.d_2.a.b()
        // Lifecycle listening is set up only if at least one registered subscriber reports
        // enabled.
        val anyEnabled = subscribers.values.any { (it as j_2).a.b() }
        if (!anyEnabled) {
            Log.d("FirebaseSessions", "No Sessions subscribers. Not listening to lifecycle events.")
            return Unit
        }
        // settings.b() runs before the enabled check, so both setting sources are read after it.
        settings.b()
        // Local override first, then the remote value, enabled by default.
        val sessionsEnabled = settings.a.a() ?: settings.b.a() ?: true
        if (!sessionsEnabled) {
            Log.d("FirebaseSessions", "Sessions SDK disabled. Not listening to lifecycle events.")
        } else {
            val app = sessions.a
            app.a()
            app.j.add(h2_2(14))
        }
        return Unit
    }

    private suspend fun runTaskFour(): Any? {
        val sessionData = input as k0_2
        val repository = receiver as j1_2
        try {
            // The fallback below runs only when this update throws, and only when repository.d
            // accepts the current session data.
            repository.f.a(h1_2(repository, null, 1))
        } catch (e: Exception) {
            Log.d("FirebaseSessions", "App foregrounded, failed to update data. Message: " + e.message)
            if (repository.d(sessionData)) {
                val newSessionDetails = repository.c.a(sessionData.a)
                // The repository keeps the copied session data with the new details, and those
                // same details are published on a separate coroutine scope.
                repository.i = k0_2.a(sessionData, newSessionDetails, null, null, 4)
                val publisher = repository.d as w0_2
                CoroutineScope(publisher.e).launch(block = u0_2(publisher, newSessionDetails, null))
                j1_2.a(repository, newSessionDetails.a, f1_2.FALLBACK)
            }
        }
        return Unit
    }

    private suspend fun runTaskFive(): Any? {
        val viewModel = receiver as CollectionViewModel
        viewModel.collectionFlow.emit(input as Collection)
        return Unit
    }

    private suspend fun runTaskSix(): Any? {
        val fragment = input as SubscriptionsFragment
        val result = fragment.apiInterface.getSubscriptions()
        if (result.isSuccess) {
            val response: SubscriptionsResponse = result.getOrThrow()
            if (response.isSuccess()) {
                response.getItems()?.let { items ->
                    fragment.getAdapter().setItems(items)
                }
            }
            // The main-thread task runs whenever the call succeeded, even if the response flag was
            // false and the adapter kept its old items.
            withContext(Dispatchers.Main, MainThreadTask(fragment, null, 5))
        }
        return Unit
    }

    private suspend fun runTaskSeven(configs: JSONObject): Any? {
        val remoteSettings = input as f_2
        Log.d("FirebaseSessions", "Fetched settings: $configs")
        var sessionsEnabled: Boolean? = null
        var samplingRate: Double? = null
        var sessionTimeout: Int? = null
        var cacheDuration: Int? = null

        // Without an app_quality object every value stays null. Missing keys leave their own value
        // null, so they are skipped individually rather than defaulted here.
        if (configs.has("app_quality")) {
            val appQuality = configs.get("app_quality") as JSONObject
            try {
                if (appQuality.has("sessions_enabled")) {
                    sessionsEnabled = appQuality.get("sessions_enabled") as Boolean
                }
                if (appQuality.has("sampling_rate")) {
                    samplingRate = appQuality.get("sampling_rate") as Double
                }
                if (appQuality.has("session_timeout_seconds")) {
                    sessionTimeout = appQuality.get("session_timeout_seconds") as Int
                }
                if (appQuality.has("cache_duration")) {
                    cacheDuration = appQuality.get("cache_duration") as Int
                }
            } catch (ex: JSONException) {
                Log.e("FirebaseSessions", "Error parsing the configs remotely fetched: ", ex)
            }
        }

        // A missing cache_duration falls back to f_2.h. For example,
        // {"app_quality":{"sessions_enabled":false}} yields enabled false, null rate and timeout,
        // and that default duration.
        val cacheDurationSeconds = cacheDuration ?: f_2.h
        val timestamp = remoteSettings.a.a().c
        val newConfigs = k_2(sessionsEnabled, samplingRate, sessionTimeout, cacheDurationSeconds, timestamp)
        remoteSettings.e.c(newConfigs)
        return Unit
    }

    private suspend fun runTaskEight(): Any? {
        val book = input as Book
        val viewModel = receiver as BookViewModel
        // Hands the book to the repository on whatever dispatcher runs this task.
        viewModel.booksRepository.processBook(book)
        return Unit
    }

    private suspend fun runTaskNine(): Any? {
        val viewModel = input as BookViewModel
        // Requests up to 32 recommendations from offset 0 for the current book id.
        val result = viewModel.apiInterface.getRecommendations(viewModel.bookId.toString(), 0, 32)
        if (result.isSuccess) {
            val response: RecommendationsResponse = result.getOrThrow()
            // Both the transport result and the response's own success flag must pass before
            // anything is emitted.
            if (response.isSuccess()) {
                response.getItems()?.let { values ->
                    viewModel.recommendationsFlow.emit(values)
                }
            }
        }
        return Unit
    }

    private suspend fun runTaskTen(): Any? {
        val viewModel = receiver as BookmarksViewModel
        val bookmark = input as Bookmark
        // The bookmark is added under the view model's current book id, with true passed as the
        // third argument.
        viewModel.bookmarksManager.addBookmark(viewModel.book.getId(), bookmark, true)
        return Unit
    }

    private suspend fun runTaskEleven(): Any? {
        val service = receiver as MireliaFcmService
        val user = service.user
        val token = input as String
        // Registers the token on the service's user. Any exception from registration propagates to
        // the caller.
        user.registerFcmDevice(token)
        return Unit
    }

    private suspend fun runTaskTwelve(): Any? {
        val fragment = input as PhoneLoginFragment
        // The request body carries only the fragment's phone value.
        val challengeAuthBody = ChallengeAuthBody()
        challengeAuthBody.setPhone(fragment.phone)
        val result = fragment.apiInterface.challengeAuth(challengeAuthBody)
        if (result.isSuccess) {
            val response: AuthChallengeResponse = result.getOrThrow()
            // Both outcomes switch to the main dispatcher, and Result makes them exclusive, so
            // exactly one of the success or failure tasks runs per call.
            withContext(Dispatchers.Main, ChallengeSuccessTask(response, fragment, null))
        }
        val exception = result.exceptionOrNull()
        if (exception != null) {
            withContext(Dispatchers.Main, ChallengeFailureTask(exception, fragment, null))
        }
        return Unit
    }

    private suspend fun runTaskThirteen(): Any? {
        val user = receiver as User
        // Each of tasks 13 to 17 pairs one repository with its own collector code, 22 to 26. The
        // runner suspends for as long as the collection runs and returns what collect returns.
        return user.getStateFlow().collect(UserStateCollector(22, input as BooksRepository))
    }

    private suspend fun runTaskFourteen(): Any? {
        val user = receiver as User
        return user.getStateFlow().collect(UserStateCollector(23, input as CollectionsRepository))
    }

    private suspend fun runTaskFifteen(): Any? {
        val user = receiver as User
        return user.getStateFlow().collect(UserStateCollector(24, input as HistoryRepository))
    }

    private suspend fun runTaskSixteen(): Any? {
        val user = receiver as User
        return user.getStateFlow().collect(UserStateCollector(25, input as PurchasesRepository))
    }

    private suspend fun runTaskSeventeen(): Any? {
        val user = receiver as User
        return user.getStateFlow().collect(UserStateCollector(26, input as SubscriptionsRepository))
    }

    private suspend fun runTaskEighteen(): Any? {
        val reader = receiver as ReaderFragment
        val flag = reader.getUser().getBooleanFlag("reader") as Boolean?
        val enabled = flag ?: false
        withContext(Dispatchers.Main, ReaderModeTask(enabled, input as dk.r_2, reader, null))
        return Unit
    }

    private suspend fun runTaskNineteen(): Any? {
        val reader = receiver as ReaderFragment
        val bookmarksManager = reader.bookmarksManager
        // With no book loaded, the bookmarks are not saved and the task just returns.
        val book = reader.book ?: return Unit
        @Suppress("UNCHECKED_CAST")
        bookmarksManager.saveBookmarks(book.getId(), input as ArrayList<Bookmark>)
        return Unit
    }
}
