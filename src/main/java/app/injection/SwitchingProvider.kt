/*
 * Builds the objects of a dependency graph on demand: each SwitchingProvider holds a component and
 * an integer id, and get runs the one branch for that id, constructing the object from the
 * application context and from values pulled out of the component's other providers. Those
 * providers return Any?, so every dependency is cast to its expected type at the point of use. The
 * network branches chain by type: a Gson feeds a Gson converter factory, which together with an
 * OkHttpClient and two call adapter factories fills a Retrofit.Builder. Another branch adds the
 * base URL and builds Retrofit, and a third creates ApiInterface from it, which most of the
 * remaining branches consume. The class keeps no state of its own beyond its two constructor
 * values, so whether a branch's result is shared depends on how the component wraps these
 * providers.
 */
package app.injection

import android.content.Context

import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import app.ads.AdsController
import app.ads.ProviderChooser
import app.analytics.FirebaseEventSyncer
import app.billing.AppStartupManager
import app.billing.applyLetsEncryptTrust
import app.billing.BillingManager
import app.billing.ConfigHelper
import app.billing.ConnectionState
import app.billing.Navigator
import app.billing.PreferenceStore
import app.billing.PromoDialogManager
import app.billing.SubscriptionRepository
import app.billing.SyncCoordinator
import app.billing.TrackingUtils
import network.NetworkMonitor
import app.bookmark.BookmarksSync
import app.bookmark.ProgressSyncManager
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper
import app.catalog.FavoritesDataSource
import app.catalog.HistoryCollection
import app.catalog.LocalCollection
import app.catalog.PurchaseCatalog
import app.catalog.RemoteBooksDataSource
import app.config.AppParams
import app.misc.ApiConfig
import app.misc.AuthorizationInterceptor
import app.misc.DohDnsResolver
import app.misc.HostsCallAdapterFactory
import app.misc.HostsManager
import app.network.HeadersInterceptor
import app.network.HostRewriteInterceptor
import app.network.RemoteResponseInterceptor
import app.time.Clock
import app.time.DefaultClock
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.User
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.internal.Preconditions
import dagger.internal.Provider
import java.io.File
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import okhttp3.Cache
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Each call to get builds a fresh object for the binding picked by switchId, which must be in
 * 0..39. Dependencies come through the component's providers, so whether they are shared is up to
 * those providers.
 */
class SwitchingProvider(val component: SingletonComponentImpl, val switchId: Int) : Provider<Any?> {

    /**
     * Runs the branch for switchId on every call and returns the result as Any?. Callers cast it
     * back, so a provider wired to the wrong id surfaces as a ClassCastException at that cast
     * rather than here.
     */
    public override fun `get`(): Any? {
        return when (switchId) {
            0 -> {
                // The application context comes straight from ApplicationContextModule rather than
                // through a provider, so this branch depends on no other binding.
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                // SupervisorJob keeps one failed child coroutine from cancelling the others, and
                // Dispatchers.IO runs them on the shared I/O pool. A new job is made on each get,
                // so two stores built here never share a scope.
                val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO
                PreferenceStore(context, coroutineContext)
            }

            1 -> {
                // Dependencies are fetched in constructor-argument order. Each get may in turn
                // build that dependency's own graph, so creating a Navigator can reach User,
                // AdsController, ProgressSyncManager and everything they need.
                val clock = component.clockProvider.get() as Clock
                val networkHelper = component.networkMonitorProvider.get() as NetworkMonitor
                val configHelper = component.configHelperProvider.get() as ConfigHelper
                val prefUtils = component.preferenceStoreProvider.get() as PreferenceStore
                val user = component.userProvider.get() as User
                val adsManager = component.adsControllerProvider.get() as AdsController
                val booksManager = component.progressSyncManagerProvider.get() as ProgressSyncManager
                val currentBookHelper = component.currentBookHelperProvider.get() as CurrentBookHelper
                Navigator(clock, networkHelper, configHelper, prefUtils, user, adsManager, booksManager, currentBookHelper)
            }

            2 -> {
                val clock = DefaultClock.instance
                // checkNotNullFromProvides throws NullPointerException if the instance is null, so
                // a missing clock fails at the first injection rather than later at a use site.
                Preconditions.checkNotNullFromProvides(clock)
                clock
            }

            // Needs only the context, so building the monitor never pulls in the network stack.
            3 -> NetworkMonitor(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))

            4 -> {
                // ApiInterface is resolved before the helper exists, so a failure building the
                // network stack throws from get instead of inside the background coroutine.
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                // The scope is not stored anywhere and has no parent, so nothing here cancels the
                // load once it is launched. launch returns at once, and the helper is handed out
                // while load may still be running.
                val scope = CoroutineScope(Dispatchers.IO)
                val configHelper = ConfigHelper()
                // The flag is set before launch, so it is already true when get returns, whatever
                // moment the background load actually starts.
                configHelper.isLoading = true
                // Config is fetched in the background right after creation
                scope.launch { configHelper.load(apiInterface) }
                configHelper
            }

            5 -> {
                val restClient = component.restClientProvider.get() as Retrofit
                // Retrofit's create checks that ApiInterface is an interface without type
                // parameters and routes every call on the proxy through its invocation handler.
                val apiInterface = HostsCallAdapterFactory.unboxingImmediateResults(ApiInterface::class.java, restClient.create(ApiInterface::class.java))
                Preconditions.checkNotNullFromProvides(apiInterface)
                apiInterface
            }

            6 -> {
                val builder = component.restClientBuilderProvider.get() as Retrofit.Builder
                val endpoints: Array<String> = ApiConfig.API_ENDPOINTS
                val baseUrl = "https://" + endpoints.first() + "/"
                Objects.requireNonNull(baseUrl, "baseUrl == null")
                // toHttpUrl throws IllegalArgumentException for a string OkHttp cannot parse, for
                // example an endpoint containing a space.
                val url = baseUrl.toHttpUrl()
                // Retrofit rejects a base whose last path segment is not empty, and puts its
                // built-in converters first and the platform defaults after the builder's own
                // factories. The host is rewritten to ApiConfig's base by HostRewriteInterceptor.
                builder.baseUrl(url).build()
            }

            7 -> {
                val networkModule = component.statusCheckerModule
                val converterFactory = component.converterFactoryProvider.get() as Converter.Factory
                val client = component.httpClientProvider.get() as OkHttpClient
                val networkHelper = component.networkMonitorProvider.get() as NetworkMonitor
                val hostsManager = component.hostsManagerProvider.get() as HostsManager
                // The builder is returned unbuilt and without a base URL, because
                // Retrofit.Builder.build requires one. The Retrofit branch supplies it from
                // ApiConfig and then builds.
                val builder = Retrofit.Builder()
                val callAdapterFactory = networkModule.callAdapterFactory
                Objects.requireNonNull(callAdapterFactory, "factory == null")
                // Retrofit asks call adapter factories in the order they were added and uses the
                // first non-null adapter. The module's factory therefore gets the first chance at
                // every return type, and HostsCallAdapterFactory only handles the types it
                // declines.
                builder.addCallAdapterFactory(callAdapterFactory)
                val hostsCallAdapterFactory = HostsCallAdapterFactory()
                // Both properties are assigned after construction and before the factory is added,
                // so the factory is complete by the time Retrofit can first ask it for an adapter.
                hostsCallAdapterFactory.networkHelper = networkHelper
                hostsCallAdapterFactory.hostsManager = hostsManager
                builder.addCallAdapterFactory(hostsCallAdapterFactory)
                Objects.requireNonNull(converterFactory, "factory == null")
                builder.addConverterFactory(converterFactory)
                Objects.requireNonNull(client, "client == null")
                builder.client(client)
                builder
            }

            8 -> {
                val gson = component.gsonProvider.get() as Gson
                if (gson == null) {
                    throw NullPointerException("gson == null")
                }
                // The factory converts both request and response bodies with the given Gson, so
                // its adapters and naming settings apply to every ApiInterface call.
                GsonConverterFactory.create(gson)
            }

            9 -> {
                // A default GsonBuilder registers no custom type adapters and keeps identity field
                // naming, so JSON keys must match the declared field names exactly.
                val gson = GsonBuilder().create()
                Preconditions.checkNotNullFromProvides(gson)
                gson
            }

            10 -> {
                val networkModule = component.statusCheckerModule
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                val prefUtils = component.preferenceStoreProvider.get() as PreferenceStore
                val gson = component.gsonProvider.get() as Gson
                val dns = component.dnsProvider.get() as Dns
                val networkHelper = component.networkMonitorProvider.get() as NetworkMonitor
                val hostsManager = component.hostsManagerProvider.get() as HostsManager
                val providerChooser = component.providerChooserProvider.get() as ProviderChooser
                val clock = component.clockProvider.get() as Clock
                val builder = OkHttpClient.Builder()
                // Application interceptors run in the order added on the way out and in reverse on
                // the way back. HostRewriteInterceptor therefore sees each request first, and
                // RemoteResponseInterceptor sees each response first.
                builder.addInterceptor(HostRewriteInterceptor(hostsManager))
                builder.addInterceptor(AuthorizationInterceptor(networkModule.headers, prefUtils))
                builder.addInterceptor(HeadersInterceptor(networkModule, prefUtils, networkHelper))
                builder.addInterceptor(RemoteResponseInterceptor(networkModule, clock, gson, prefUtils, providerChooser))
                // The HTTP cache lives in a responses folder under the app cache directory, which
                // the system may clear. 10485760 bytes is 10 * 1024 * 1024, a 10 MiB cap past
                // which OkHttp evicts the least recently used entries.
                val file = File(context.cacheDir, "responses")
                builder.cache(Cache(file, 10485760L))
                // Only the total is changed, and the per-host limit stays at OkHttp's default of
                // 5. With a total of 10, an eleventh concurrent asynchronous call waits in the
                // ready queue until one finishes. Synchronous execute calls are not held back by
                // either limit.
                val dispatcher = Dispatcher()
                // Setting the limit of 10 takes the dispatcher's own lock and applies the new
                // limit to any waiting calls.
                dispatcher.maxRequests = 10
                builder.dispatcher(dispatcher)
                builder.applyLetsEncryptTrust(context)
                // A different resolver invalidates the cached routes
                builder.dns(dns)
                builder.build()
            }

            11 -> {
                val client = component.dohClientProvider.get() as OkHttpClient
                DohDnsResolver(client)
            }

            12 -> {
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                // Unlike the main client, this one gets no interceptors, cache or custom
                // dispatcher; only the trust setup is applied.
                val builder = OkHttpClient.Builder()
                builder.applyLetsEncryptTrust(context)
                builder.build()
            }

            // Both take no arguments, so these branches never touch the component.
            13 -> HostsManager()
            14 -> ProviderChooser()

            15 -> {
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                val clock = component.clockProvider.get() as Clock
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val trackingUtils = component.analyticsTrackerProvider.get() as TrackingUtils
                val prefUtils = component.preferenceStoreProvider.get() as PreferenceStore
                val firebaseAnalyticsHelper = component.firebaseAnalyticsHelperProvider.get() as FirebaseEventSyncer
                // User, TrackingUtils and FirebaseEventSyncer each take ApiInterface, so one get
                // here can ask apiInterfaceProvider three times. Whether that yields one instance
                // or three depends on how that provider caches.
                User(context, clock, apiInterface, trackingUtils, prefUtils, firebaseAnalyticsHelper)
            }

            16 -> {
                val clock = component.clockProvider.get() as Clock
                val networkHelper = component.networkMonitorProvider.get() as NetworkMonitor
                val prefUtils = component.preferenceStoreProvider.get() as PreferenceStore
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                TrackingUtils(clock, networkHelper, prefUtils, apiInterface, context)
            }

            17 -> {
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                FirebaseEventSyncer(context, apiInterface)
            }

            18 -> {
                val adsProvidersManager = component.providerChooserProvider.get() as ProviderChooser
                val params = component.adsParamsProvider.get() as AppParams
                val prefUtils = component.preferenceStoreProvider.get() as PreferenceStore
                val trackingUtils = component.analyticsTrackerProvider.get() as TrackingUtils
                val purchaseDialogsHelper = component.promoDialogManagerProvider.get() as PromoDialogManager
                val user = component.userProvider.get() as User
                val currentBookHelper = component.currentBookHelperProvider.get() as CurrentBookHelper
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                val clock = component.clockProvider.get() as Clock
                // AdsController reaches User twice, directly and through PromoDialogManager's
                // SubscriptionRepository, so the same caching question applies to userProvider.
                AdsController(adsProvidersManager, params, prefUtils, trackingUtils, purchaseDialogsHelper, user, currentBookHelper, apiInterface, context, clock)
            }

            // Each named store gets its own name: "ads", "promo", "books_manager",
            // "free_time_button" and "reader_progress_manager". Two providers never share one
            // name. The ads and reader stores are AppParams; the stores of the subscription
            // repository, progress sync and free-time button are the PreferenceStore they declare.
            19 -> AppParams(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), "ads")

            20 -> {
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                val promoManager = component.subscriptionRepositoryProvider.get() as SubscriptionRepository
                val clock = component.clockProvider.get() as Clock
                val prefUtils = component.preferenceStoreProvider.get() as PreferenceStore
                val trackingUtils = component.analyticsTrackerProvider.get() as TrackingUtils
                val reviewManager = component.reviewManagerProvider.get() as ReviewManager
                PromoDialogManager(context, promoManager, clock, prefUtils, trackingUtils, reviewManager)
            }

            21 -> {
                // This store is the app.bookmark PreferenceStore, a different type from the
                // app.billing PreferenceStore passed as prefUtils elsewhere. The full name keeps
                // the two apart.
                val params = component.promoParamsProvider.get() as app.bookmark.PreferenceStore
                val user = component.userProvider.get() as User
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val clock = component.clockProvider.get() as Clock
                val trackingUtils = component.analyticsTrackerProvider.get() as TrackingUtils
                SubscriptionRepository(params, user, apiInterface, clock, trackingUtils)
            }

            22 -> app.bookmark.PreferenceStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), "promo")

            23 -> {
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                // applicationContext is treated as possibly null. In that case the injected
                // context itself is used, so the review manager is never built from a null
                // context.
                val applicationContext: Context? = context.applicationContext
                val reviewContext = applicationContext ?: context
                // Returns a Play in-app review manager. In this file only the PromoDialogManager
                // branch reads reviewManagerProvider.
                ReviewManagerFactory.create(reviewContext)
            }

            24 -> CurrentBookHelper(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))

            25 -> {
                val params = component.booksManagerParamsProvider.get() as app.bookmark.PreferenceStore
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val networkHelper = component.networkMonitorProvider.get() as NetworkMonitor
                val prefUtils = component.preferenceStoreProvider.get() as PreferenceStore
                // The manager receives both store types: its own app.bookmark store as params and
                // the shared app.billing store as prefUtils.
                ProgressSyncManager(params, apiInterface, networkHelper, prefUtils)
            }

            26 -> app.bookmark.PreferenceStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), "books_manager")

            27 -> {
                val adsProvidersManager = component.providerChooserProvider.get() as ProviderChooser
                val prefUtils = component.preferenceStoreProvider.get() as PreferenceStore
                val firebaseAnalyticsHelper = component.firebaseAnalyticsHelperProvider.get() as FirebaseEventSyncer
                val clock = component.clockProvider.get() as Clock
                AppStartupManager(adsProvidersManager, prefUtils, firebaseAnalyticsHelper, clock)
            }

            28 -> {
                val user = component.userProvider.get() as User
                val networkHelper = component.networkMonitorProvider.get() as NetworkMonitor
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                // Cases 28, 31 and 32 take the same four dependencies in the same order: user,
                // network monitor, API and context.
                PurchaseCatalog(user, networkHelper, apiInterface, context)
            }

            29 -> {
                val user = component.userProvider.get() as User
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                val trackingUtils = component.analyticsTrackerProvider.get() as TrackingUtils
                BillingManager(user, context, trackingUtils)
            }

            30 -> {
                val booksManager = component.progressSyncManagerProvider.get() as ProgressSyncManager
                val prefUtils = component.preferenceStoreProvider.get() as PreferenceStore
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                val user = component.userProvider.get() as User
                // Building it may build a ProgressSyncManager and, through
                // booksManagerParamsProvider, that manager's own store.
                LocalCollection(booksManager, prefUtils, context, user)
            }

            31 -> {
                val user = component.userProvider.get() as User
                val networkHelper = component.networkMonitorProvider.get() as NetworkMonitor
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                FavoritesDataSource(user, networkHelper, apiInterface, context)
            }

            32 -> {
                val user = component.userProvider.get() as User
                val networkHelper = component.networkMonitorProvider.get() as NetworkMonitor
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                HistoryCollection(user, networkHelper, apiInterface, context)
            }

            33 -> {
                val params = component.freeTimeButtonParamsProvider.get() as app.bookmark.PreferenceStore
                val clock = component.clockProvider.get() as Clock
                // Needs only its store and the clock, so it never pulls in the network stack or
                // User.
                SyncCoordinator(params, clock)
            }

            34 -> app.bookmark.PreferenceStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), "free_time_button")

            35 -> {
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val networkHelper = component.networkMonitorProvider.get() as NetworkMonitor
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                BookmarksSync(apiInterface, networkHelper, context)
            }

            36 -> AppParams(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), "reader_progress_manager")

            37 -> {
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                val builder = OkHttpClient.Builder()
                builder.applyLetsEncryptTrust(context)
                // Built the same way as in branch 12: a separate client with only the trust setup,
                // returned as a distinct instance each time this branch runs.
                builder.build()
            }

            38 -> {
                val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
                // The media cache sits in cacheDir/stream_cache. 104857600 bytes is 100 * 1024 *
                // 1024, so once the content exceeds 100 MiB the evictor drops the least recently
                // used spans.
                val path = context.cacheDir.path + File.separator + "stream_cache"
                val file = File(path)
                val evictor = LeastRecentlyUsedCacheEvictor(104857600L)
                val databaseProvider = StandaloneDatabaseProvider(context)
                // SimpleCache locks its folder and throws IllegalStateException if another
                // SimpleCache already uses it, so this branch may only run again after the earlier
                // instance is released. Its index is kept in the database from
                // StandaloneDatabaseProvider.
                SimpleCache(file, evictor, databaseProvider)
            }

            39 -> ConnectionState()

            40 -> {
                val user = component.userProvider.get() as User
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                // Unlike the other catalog sources, it takes no network monitor and receives the
                // context last.
                RemoteBooksDataSource(user, apiInterface, ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
            }

            else -> {
                // An id outside 0..40 fails here with the id as the message, so a new binding
                // needs its own branch.
                throw AssertionError(switchId)
            }
        }
    }
}
