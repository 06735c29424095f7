/*
 * Runs one of many small suspend jobs, chosen by the integer code given at construction, for media
 * playback, paging flows, favorites, preference storage, uploads, billing and DataStore updates.
 * The constructor fixes the code and two payload objects, and run casts them, along with its own
 * argument, to the types the chosen branch expects, so a mismatched payload fails with
 * ClassCastException at the cast. Most branches either collect a flow into a collector object,
 * call one service method, or read a value from a DataStore. Branches that end in Unit produce no
 * result, and the others return whatever their work produced.
 */
package app.playback

import android.net.Uri
import androidx.datastore.core.Data
import androidx.datastore.core.DataStoreImpl
import androidx.datastore.core.Final
import androidx.datastore.core.Message
import androidx.datastore.core.ReadException
import androidx.datastore.core.UnInitialized
import androidx.datastore.preferences.core.Preferences
import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.RecommendationsResponse
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import com.zenvivex.mirelia.ui.MainActivity
import com.zenvivex.mirelia.ui.widgets.FavoriteButton
import com.google.android.gms.internal.ads.et0
import com.google.android.play.core.integrity.q_2
import com.google.common.collect.ImmutableList
import com.google.firebase.messaging.x_2
import app.channel.ProducerChannel
import app.channel.ProducerHandle
import app.channelflow.ForwardFlow
import app.channelflow.MergeSource
import app.channelflow.ScopedFlow
import app.flow.BlockFlow
import app.flow.DerivedFlow
import app.flow.FlowCollects
import app.flow.FlowOps
import app.flow.SourceFlow
import app.measurement.MeasurementManagerFacade
import app.paging.FlagCollector
import app.paging.FlowStage
import app.paging.GenerationMapper
import app.paging.PageLoader
import app.paging.PagingAction
import app.paging.PagingFlows
import app.paging.PagingHub
import app.paging.PagingProducer
import app.paging.ProducerCollector
import app.paging.ScanStep
import app.paging.SendCollector
import app.paging.TrackingCollector
import app.storage.JavaDataStorage
import app.billing.BillingManager
import app.billing.ContentType
import app.support.Logger
import app.billing.PreferenceStore
import app.topics.TopicsManagerFacade
import app.topicsapi.TopicsRequest
import app.upload.UploadQueue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import java.util.ArrayList

/**
 * Suspend work for the player, paging, billing, favorites and storage, chosen by [taskType].
 * [input] and [extra] carry the objects the chosen task works on; [scope] is the receiver the task is started with.
 */
class CoroutineTasks(
    private val taskType: Int,
    private val input: Any?,
    private val extra: Any?,
) {
    /**
     * The argument is used differently by each branch: as a CoroutineScope in 4 and 20, a
     * FlowCollector in 7, 13 and 17, a PagingProducer in 9, a ProducerHandle in 16, the emitted
     * value in 18, and a Message.Update in the fallback branch; all other branches ignore it.
     */
    suspend fun run(scope: Any?): Any? {
        return when (taskType) {
            0 -> {
                val controller = input as MediaPlaybackController
                // Returns the LibraryResult from loadRecommendations, passing extra through as the
                // library params, which may be null.
                loadRecommendations(controller, extra as MediaLibraryService.LibraryParams?)
            }
            // Branches 1 to 3 feed three different sources into the same PlayerServiceCollector
            // type, told apart by modes 0, 1 and 2; each collect suspends until its source
            // completes or the coroutine is cancelled.
            1 -> {
                (input as MediaPlaybackController).eventFlow.collect(PlayerServiceCollector(extra as PlayerService, 0))
            }
            2 -> {
                (input as PlaybackStateHolder).state.collect(PlayerServiceCollector(extra as PlayerService, 1))
            }
            3 -> {
                (input as PlaybackEventHolder).events.collect(PlayerServiceCollector(extra as PlayerService, 2))
            }
            4 -> {
                // The block runs with the caller's scope, its own result is discarded, and the
                // branch returns Unit.
                val block = extra as suspend (CoroutineScope) -> Any?
                block(scope as CoroutineScope)
                Unit
            }
            5 -> {
                val button = input as FavoriteButton
                val book = extra as Book
                val favorites = button.getFavoritesDataSource()
                // Toggles membership: a book whose id is already in bookIds is removed, and any
                // other book is added.
                if (favorites.bookIds.contains(book.getId())) {
                    button.getFavoritesDataSource().removeFavorite(book)
                } else {
                    button.getFavoritesDataSource().addFavorite(book)
                }
                Unit
            }
            6 -> {
                (input as et0).o(extra as String)
                Unit
            }
            7 -> {
                val collector = scope as FlowCollector<Any?>
                // The IntRef starts at Int.MIN_VALUE and is shared with TrackingCollector, so any
                // update that collector makes to it is seen through lastIndex.
                val lastIndex = Ref.IntRef()
                lastIndex.element = Int.MIN_VALUE
                // The source flow is read from a field of the extra payload, and it must be a
                // SourceFlow or the cast fails.
                val source = (extra as x_2).d as SourceFlow
                DerivedFlow(source, PagingAction(2, 0, null)).collect(TrackingCollector(lastIndex, collector))
                Unit
            }
            8 -> {
                val forwarding = ForwardingCollector(3, extra as x_2)
                (input as Flow<Any?>).collect(TrackingCollector(forwarding, Ref.IntRef()))
                Unit
            }
            9 -> {
                val loader = extra as PageLoader
                val producer = scope as PagingProducer
                val refreshFlow = loader.refreshEvents.flow
                // Refresh events get an on-start action, are scanned with ScanStep, and are then
                // passed to PagingFlows.switchMap with GenerationMapper; each result is sent to
                // the producer through SendCollector.
                val started = DerivedFlow(OnStartAction(null, null), refreshFlow)
                val scanned = BlockFlow(ScanOperation(started, ScanStep(loader, null, null), null))
                PagingFlows.switchMap(FlowStage(4, scanned), GenerationMapper(loader, null, null))
                    .collect(SendCollector(0, producer))
                Unit
            }
            10 -> {
                // The hub's updates go through FlowOps.adapt before ProducerCollector (mode 1)
                // passes them to the producer.
                FlowOps.adapt((input as PagingHub).updates).collect(ProducerCollector(extra as PagingProducer, 1))
                Unit
            }
            11 -> {
                (input as PagingHub).upstream.collect(ForwardingCollector(5, extra as ProducerChannel))
                Unit
            }
            12 -> {
                val channel = input as ProducerChannel
                // The channel is closed normally when the block finishes and with the failure otherwise
                try {
                    // coroutineScope returns only after the block and every child it launched have
                    // finished, so close(null) runs only once all producing work is done. Any
                    // Throwable, cancellation included, goes to closeOrCancel instead.
                    coroutineScope(ProducerScopeBlock(channel, extra as suspend (Any?) -> Any?, null))
                    channel.close(null)
                } catch (e: Throwable) {
                    channel.closeOrCancel(e, false)
                }
                Unit
            }
            13 -> {
                val collector = scope as FlowCollector<Any?>
                // A new flag object is made for each run and shared with FlagCollector alongside
                // the downstream collector.
                val flag = kotlin.jvm.internal.d0_2()
                FlowCollects.collectInto(extra as MergeSource, FlagCollector(5, flag, collector))
            }
            14 -> {
                val storage = input as JavaDataStorage
                val editing = storage.editing
                // Reentrancy guard: while an edit is in progress the flag is true, so a nested
                // edit throws here and does not block.
                if (editing.get() == true) {
                    throw IllegalStateException("Don't call JavaDataStorage.edit() from within an existing edit() callback.\nThis causes deadlocks, and is generally indicative of a code smell.\nInstead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. ")
                }
                editing.set(true)
                try {
                    // The edit result is cast to Preferences and returned. The finally block
                    // clears the flag even when the transform throws, so a failed edit does not
                    // block later ones.
                    q_2.d(storage.dataStore, EditAction(extra as (Any?) -> Any?, null, 6)) as Preferences
                } finally {
                    editing.set(false)
                }
            }
            15 -> {
                (input as JavaDataStorage).dataStore.data.firstOrNull()?.get(extra as Preferences.Key<Any>) ?: -1L
            }
            16 -> {
                (extra as ScopedFlow).collectTo(scope as ProducerHandle)
                Unit
            }
            17 -> {
                (extra as ForwardFlow).flowCollect(scope as FlowCollector<Any?>)
                Unit
            }
            18 -> {
                (extra as FlowCollector<Any?>).emit(scope)
                Unit
            }
            19 -> {
                (input as MeasurementManagerFacade).client.register(extra as Uri)
                Unit
            }
            20 -> {
                val queue = extra as UploadQueue
                val coroutineScope = scope as CoroutineScope
                // Processes the queue until the coroutine stops; failures are logged and processing goes on
                while (true) {
                    try {
                        // Each pass fetches an item on Dispatchers.IO, processes it and then waits
                        // 100 ms. A null item makes !! throw, and that is caught and logged like
                        // any other failure.
                        val item = withContext(Dispatchers.IO, UploadQueueTask(queue, null, 3))
                        queue.process(item!!)
                        delay(100L)
                    } catch (e: Exception) {
                        // Cancellation must be rethrown: otherwise this catch would swallow it,
                        // and the endless loop could never be stopped by cancelling the coroutine.
                        if (e is CancellationException) throw e
                        Logger.log(coroutineScope, "Error in upload queue processor: $e")
                    }
                }
            }
            21 -> {
                (input as TopicsManagerFacade).service.fetch(extra as TopicsRequest)
            }
            22 -> {
                (input as BillingManager).loadProductDetails(
                    listOf(extra as String),
                    BillingClient.ProductType.SUBS
                )
                Unit
            }
            23 -> {
                val skuList = input as ArrayList<String>
                val billingManager = extra as BillingManager
                // Subscription details are requested only for a non-empty list. Separately, the
                // one-day product is requested as an in-app product whenever getOneDaySubscription
                // returns a value.
                if (skuList.isNotEmpty()) {
                    billingManager.loadProductDetails(skuList, BillingClient.ProductType.SUBS)
                }
                billingManager.getOneDaySubscription()?.let {
                    billingManager.loadProductDetails(listOf(it.getProductId()), BillingClient.ProductType.INAPP)
                }
                Unit
            }
            24 -> {
                val billingManager = extra as BillingManager
                val purchases = input as List<Purchase>
                val productIds = ArrayList<String>()
                val originalJsons = ArrayList<String>()
                val signatures = ArrayList<String>()
                for (purchase in purchases) {
                    productIds.addAll(purchase.products)
                    originalJsons.add(purchase.originalJson)
                    signatures.add(purchase.signature)
                }

                val user = billingManager.user
                // With a session, the raw JSON strings and signatures are verified together.
                // Without one, a BuySubscriptionRequest is built per index and sent. For example,
                // an empty purchase list with no session gives result 0, so the branch returns
                // false.
                val result: Int? = if (user.credentials.hasSession()) {
                    user.verifyPurchases(originalJsons, signatures)
                } else {
                    val requests = ArrayList<ApiInterface.BuySubscriptionRequest>()
                    for (i in productIds.indices) {
                        requests.add(ApiInterface.BuySubscriptionRequest(originalJsons[i], signatures[i]))
                    }
                    if (requests.isNotEmpty()) {
                        user.buySubscriptions(requests)
                    } else {
                        0
                    }
                }
                // True for any result other than 0, 1 or 2, null included
                result != 0 && result != 1 && result != 2
            }
            25 -> {
                val store = input as PreferenceStore
                // Unlike branch 15 this applies no default, so it returns null when the flow ends
                // without a value or the key is absent.
                store.getDataStore(store.context).data.firstOrNull()?.get(extra as Preferences.Key<Any>)
            }
            26 -> {
                val activity = input as MainActivity
                // Hands the token string in extra to the activity's user.
                activity.user.updateToken(extra as String)
                Unit
            }
            27 -> {
                val update = extra as Message.Update<Any?>
                val store = input as DataStoreImpl<Any?>
                // The store's current state picks the path. With Data the update is handed on at
                // once. With ReadException or UnInitialized it continues only if that state is, by
                // reference, the one held in the update's c, and then calls DataStoreImpl.e before
                // handing the update on. A Final state rethrows its stored error.
                when (val state = store.h.a()) {
                    is Data<*> -> store.h().c(o0.d0_2(store, update.d, update.a, null))
                    is ReadException<*>, is UnInitialized -> {
                        if (state !== update.c) {
                            throw (state as ReadException<*>).b
                        }
                        DataStoreImpl.e(store)
                        store.h().c(o0.d0_2(store, update.d, update.a, null))
                    }
                    is Final<*> -> throw state.b
                    is o0.f1_2 -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            28 -> {
                val transform = input as suspend (Any?) -> Any?
                transform((extra as Data<*>).b)
            }
            else -> {
                // Any other code sends the store in extra and the update passed as the run
                // argument to DataStoreImpl.c.
                DataStoreImpl.c(extra as DataStoreImpl<Any?>, scope as Message.Update<Any?>)
                Unit
            }
        }
    }

    /**
     * Requests audiobook recommendations with arguments 0 and 25. getOrNull turns a failed call
     * into null, and any null, unsuccessful or empty result gives an error LibraryResult instead
     * of an item list.
     */
    private suspend fun loadRecommendations(
        controller: MediaPlaybackController,
        params: MediaLibraryService.LibraryParams?
    ): LibraryResult<ImmutableList<MediaItem>> {
        val response: RecommendationsResponse? = controller.apiInterface.getRecommendations(
            ContentType.AUDIOBOOKS.toString(),
            0,
            25
        ).getOrNull()
        if (response != null && response.isSuccessful()) {
            val books = response.getBooks()
            if (!books.isNullOrEmpty()) {
                // The books are converted to media items by the controller and returned along with
                // the caller's params.
                return LibraryResult.ofItemList(controller.toMediaItems(books), params)
            }
        }
        // For example, a successful response with an empty book list also ends here with code -3.
        return LibraryResult.ofError(-3)
    }

}
