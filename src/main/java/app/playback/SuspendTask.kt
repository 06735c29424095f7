/*
 * Packs many unrelated coroutine bodies into one suspend function type, chosen by the integer kind
 * given at construction along with two captured values. Callers build a SuspendTask and pass it to
 * launch or similar APIs. invoke then casts input, block and arg to whatever its branch expects
 * and returns that branch's result, or Unit. The branches cover media library browsing and
 * playback start, lifecycle observer setup, DataStore update and migration checks, ad-triggered
 * playback, feedback and JSON cache files. Branch 13 starts its service through a new SuspendTask
 * of kind 12, so those two numbers must stay in step.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.playback

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.datastore.core.Data
import androidx.datastore.core.State
import androidx.datastore.preferences.MIGRATE_ALL_KEYS
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import com.zenvivex.mirelia.ui.feedback.FeedbackActivity
import com.google.android.gms.internal.ads.fk1
import com.google.android.gms.internal.ads.gk1
import com.google.android.gms.internal.ads.ik1
import com.google.android.gms.internal.ads.ln2
import com.google.android.gms.internal.ads.up2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import app.billing.ContentType
import app.billing.SubscriptionUtils
import app.billing.BitmapLoadTarget
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.ads.AdsController
import app.ads.ShowBookCoroutine
import app.support.GeneralUtils
import app.mybooks.MyBooksViewModel2
import app.mybooks.LoadTask
import app.chapters.PlayerViewModel
import app.catalog.ProductCatalog
import app.catalog.CurrentBookHelper as CatalogCurrentBookHelper

/**
 * Coroutine body selected by [kind]. [input] is the coroutine's receiver,
 * [block] and [arg] are the captured values.
 */
class SuspendTask(private val kind: Int, private val block: Any?, private val arg: Any?) : suspend (Any?) -> Any? {

    /**
     * Each branch trusts that the constructor paired kind with the right block and arg types; a
     * mismatch surfaces only here as a ClassCastException.
     */
    override suspend fun invoke(input: Any?): Any? {
        return when (kind) {
            0 -> {
                val p = block as MediaPlaybackController
                // The books are copied into a new ArrayList before sorting, so sortedWith works on
                // that copy.
                val books = ArrayList(p.booksRepository.getBooks(ContentType.AUDIOBOOKS) as Collection<Book>)
                // Last-played times are looked up once per book into a map, so the comparator does
                // not query booksManager on every comparison.
                val lastPlayed = books.associate { book -> book.id to p.booksManager.getLastPlayedTime(book.id) }
                LibraryResult.ofItemList(
                    MediaPlaybackController.toMediaItems(p, books.sortedWith(BookComparator(lastPlayed, 0))),
                    arg as MediaLibraryService.LibraryParams
                )
            }
            1 -> {
                val p = block as MediaPlaybackController
                val mediaItem = arg as MediaItem
                val pref = p.prefUtils
                // Uses the cached currentBook, or loads it from currentBookHelper and caches it;
                // with no book at all the branch returns Unit without touching the player.
                val book = p.currentBook ?: p.currentBookHelper.getBook()?.also { p.currentBook = it } ?: return Unit
                // Until did_check_manufacturer is set, the samsung_listened_seconds counter is
                // reset to 0 on each playback start on Samsung devices.
                if (SubscriptionUtils.isSamsung && !pref.getBooleanOr("did_check_manufacturer", false)) {
                    pref.setLong(0L, "samsung_listened_seconds")
                }
                // The position lives in an IntRef because the same holder goes to
                // PlaybackCoroutine, which therefore sees the value after the end-of-book reset
                // below.
                val seekPosition = Ref.IntRef()
                seekPosition.element = p.booksManager.getPosition(book.id)
                // Start over when the saved position is at the end
                if (abs(seekPosition.element - book.duration) < 2) {
                    seekPosition.element = 0
                }
                // Positions are stored in seconds, but setMediaItem expects milliseconds, so 298
                // becomes 298000.
                val ms = TimeUnit.SECONDS.toMillis(seekPosition.element.toLong())
                p.playerWrapper.setMediaItem(mediaItem, ms)
                p.playerWrapper.setPlayWhenReady(true)
                // Speed comes from the stored preference and pitch stays at 1.0, so a faster speed
                // does not change the voice pitch.
                p.playerWrapper.setPlaybackParameters(
                    PlaybackParameters(
                        pref.getPlaybackSpeed(),
                        1.0f
                    )
                )
                p.playerWrapper.setVolume(1.0f)
                p.playerWrapper.prepare()
                // The follow-up coroutine is launched after prepare, so it runs against a player
                // that already has the media item and start position.
                p.playbackScope.launch(block = PlaybackCoroutine(p, book, seekPosition, null))
                p.playingDownloaded.set(false)
                return Unit
            }
            2 -> {
                (block as MediaPlaybackController).startPlayback(false, arg as PlaybackException)
                return Unit
            }
            3 -> {
                val coroutineScope = input as CoroutineScope
                val coroutineObserver = arg as LifecycleCoroutineScopeImpl
                val mCoroutineLifecycle = coroutineObserver.lifecycle
                // Lifecycle states are ordered with DESTROYED below INITIALIZED, so only a
                // destroyed lifecycle cancels the scope; any other state registers the observer.
                if (mCoroutineLifecycle.currentState >= Lifecycle.State.INITIALIZED) {
                    mCoroutineLifecycle.addObserver(coroutineObserver)
                } else {
                    coroutineScope.coroutineContext.cancel()
                }
                return Unit
            }
            4 -> {
                val b: ln2 = (input as ik1).v() as gk1
                val unmodifiableMap = Collections.unmodifiableMap(
                    (b.c as ik1).D()
                )
                up2(unmodifiableMap)
                // The string in arg is the key removed; the result of k() is returned cast to ik1.
                val key = arg as String
                b.i()
                (b.c as ik1).G().remove(key)
                return b.k() as ik1
            }
            5 -> {
                val b: ln2 = (input as ik1).v() as gk1
                val unmodifiableMap = Collections.unmodifiableMap(
                    (b.c as ik1).D()
                )
                up2(unmodifiableMap)
                val value = arg as fk1
                // The entry is stored under the key that the value itself reports through F().
                val key = value.F()
                b.i()
                (b.c as ik1).G().put(key, value)
                return b.k() as ik1
            }
            6 -> {
                (arg as Function1<MutablePreferences, Unit>).invoke(input as MutablePreferences)
                return Unit
            }
            7 -> {
                SubscriptionUtils.openUrl(arg as AppCompatActivity, block as String)
                return Unit
            }
            8 -> {
                (Picasso.get().load(block as String)).into(
                    BitmapLoadTarget(arg as Continuation<*>)
                )
                return Unit
            }
            9 -> {
                throw NullPointerException()
            }
            10 -> {
                val state = input as State<*>
                // True only when the current state is Data and its version is not newer than the
                // captured Data; any non-Data state gives false.
                return state is Data<*> && state.version <= (arg as Data<*>).version
            }
            11 -> {
                val configNames = (input as Preferences).asMap().keys.map { it.name }
                val keysToMigrate = arg as Set<String>
                // MIGRATE_ALL_KEYS is compared by identity. Otherwise, example: keys {a, b}
                // against stored names {a} gives true because b is missing.
                return keysToMigrate === MIGRATE_ALL_KEYS || keysToMigrate.any { it !in configNames }
            }
            12 -> {
                (block as AdsController).appContext.startService(arg as Intent)
                return Unit
            }
            13 -> {
                val p = input as CoroutineScope
                val c = arg as AdsController
                // Without a current book nothing is started.
                val book = c.currentBookProvider.getBook() ?: return Unit
                when (book.catalogType) {
                    ContentType.AUDIOBOOKS -> {
                        val intent = Intent(c.appContext, PlayerService::class.java)
                        // The book travels to PlayerService as JSON under the "book" extra, with
                        // the action "player.play".
                        intent.action = "player.play"
                        intent.putExtra("book", book.toJson2())
                        // startService is called from a Main-dispatcher coroutine through branch
                        // 12.
                        p.launch(Dispatchers.Main) {
                            SuspendTask(12, c, intent)(this)
                        }
                    }
                    ContentType.EBOOKS -> {
                        p.launch(
                            Dispatchers.Main,
                            block = ShowBookCoroutine(book, null)
                        )
                    }
                    // ANY has no handler and leaves the book unopened.
                    ContentType.ANY -> {}
                }
                return Unit
            }
            14 -> {
                // The message is read from the ObjectRef at run time, so it is whatever text the
                // holder has when this coroutine runs.
                FeedbackActivity.sendFeedback(block as FeedbackActivity, (arg as Ref.ObjectRef<String>).element)
                return Unit
            }
            15 -> {
                (block as ProgressDialog).dismiss()
                Toast.makeText(arg as FeedbackActivity, R.string.feedback_failed, Toast.LENGTH_SHORT).show()
                return Unit
            }
            16 -> {
                val p = input as CoroutineScope
                val vm = arg as MyBooksViewModel2
                // All four loads start as separate children of the scope; they run concurrently,
                // so their completion order is not fixed.
                p.launch(block = LoadTask(vm, null, 5))
                p.launch(block = LoadTask(vm, null, 6))
                p.launch(block = ScopedTask(vm, null, 7))
                p.launch(block = LoadTask(vm, null, 7))
                return Unit
            }
            17 -> {
                // FileOutputStream truncates any existing file, and use closes the stream even
                // when writing throws; errors still reach the caller.
                FileOutputStream(block as File).use { out ->
                    out.write(Gson().toJson(arg as ChaptersListResponse).toByteArray(Charsets.UTF_8))
                }
                return Unit
            }
            18 -> {
                // Same as the previous branch, but only the view model's chaptersList is written.
                FileOutputStream(block as File).use { out ->
                    out.write(Gson().toJson(
                        (arg as PlayerViewModel).chaptersList).toByteArray(Charsets.UTF_8)
                    )
                }
                return Unit
            }
            19 -> {
                val targetContext = (arg as CatalogCurrentBookHelper)
                // A missing current.json or unparsable JSON turns into a null result instead of an
                // exception.
                runCatching {
                    val type = object : TypeToken<Book?>() {}.type
                    InputStreamReader(targetContext.context.openFileInput("current.json")).use { streamReader ->
                        BufferedReader(streamReader).use { reader ->
                            Gson().fromJson<Book>(reader, type)
                        }
                    }
                }.getOrNull()
            }
            else -> {
                val catalog = arg as ProductCatalog
                // Both lists are copied with toList before any file is written.
                listOf(
                    ContentType.AUDIOBOOKS to catalog.audiobooks.toList(),
                    ContentType.EBOOKS to catalog.ebooks.toList(),
                ).forEach { (type, books) ->
                    val cacheName =
                        when (type) {
                            // The cache file name is the catalog's cache name plus a type suffix,
                            // one file per content type.
                            ContentType.EBOOKS ->
                                GeneralUtils.concatTwo(
                                    catalog.getCacheName(),
                                    ".ebooks.json"
                                )
                            ContentType.AUDIOBOOKS ->
                                GeneralUtils.concatTwo(
                                    catalog.getCacheName(),
                                    ".audiobooks.json"
                                )
                            // The list holds only AUDIOBOOKS and EBOOKS, so this branch just makes
                            // the when exhaustive.
                            ContentType.ANY -> return@forEach
                    }
                    // Cache write failures are ignored
                    runCatching {
                        // MODE_PRIVATE replaces an earlier cache file with the same name.
                        val cacheData =
                            Gson().toJson(books)
                        cacheData?.let {
                            (catalog.context.openFileOutput(cacheName, Context.MODE_PRIVATE))
                                .use { out ->
                                    out.write(cacheData.toByteArray(Charsets.UTF_8))
                                }
                        }
                    }
                }
                return Unit
            }
        }
    }
}
