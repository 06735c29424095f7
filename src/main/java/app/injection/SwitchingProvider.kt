package app.injection

import android.content.Context

import app.ads.AdsManager
import app.ads.AdsProvidersManager
import app.analytics.FirebaseAnalyticsHelper
import app.books.BooksApiHelper
import app.books.BooksManager
import app.books.Params
import app.catalog.CurrentBookHelper
import app.catalog.DownloadedBooksDataSource
import app.catalog.FavoritesDataSource
import app.catalog.LibraryDataSource
import app.catalog.RemoteBooksDataSource
import app.connectivity.NetworkHelper
import app.misc.AuthorizationInterceptor
import app.misc.DohDnsResolver
import app.misc.HostsCallAdapterFactory
import app.misc.HostsManager
import app.network.HeadersInterceptor
import app.network.HostRewriteInterceptor
import app.network.RemoteResponseInterceptor
import app.time.Clock
import app.time.DefaultClock
import app.utils.AdsInitHelper
import app.utils.ConfigHelper
import app.utils.FreeTimeButtonHelper
import app.utils.PrefUtils
import app.utils.PromoManager
import app.utils.PurchaseDialogsHelper
import app.utils.SessionManager
import app.utils.SslUtils
import app.utils.TrackingUtils
import app.utils.UserEventsHelper
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.User
import com.google.android.play.core.review.b_2
import com.google.android.play.core.review.f_2
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import coroutines.ParentJob
import coroutines.createScope
import coroutines.launch
import dagger.internal.Preconditions
import dagger.internal.Provider
import http.Dispatcher
import http.Dns
import http.HttpClient
import http.ResponseCache
import http.Url
import java.io.File
import java.lang.reflect.Proxy
import java.util.ArrayDeque
import java.util.Collections
import java.util.Objects
import kotlin.coroutines.CoroutineContext
import mediacache.LruEvictor
import mediacache.MediaCache
import mediadb.MediaDatabaseProvider
import rest.ConverterFactory
import rest.DefaultConverters
import rest.RestClient
import rest.RestClientBuilder
import rest.RestInvocationHandler
import rest.RestPlatform
import restgson.GsonFactory
import scheduling.IoScheduler

/**
 * Each call to get builds a fresh object for the binding picked by switchId, which must be in
 * 0..38. Dependencies come through the component's providers, so whether they are shared is up to
 * those providers.
 */
class SwitchingProvider(val component: SingletonComponentImpl, val switchId: Int) : Provider<Any?> {

    public override fun `get`(): Any? {
        return when (switchId) {
            0 -> {
                val context: Context = component.contextModule.context
                val coroutineContext: CoroutineContext = ParentJob() + IoScheduler
                PrefUtils(context, coroutineContext)
            }

            1 -> {
                val clock = component.clockProvider.get() as Clock
                val networkHelper = component.networkHelperProvider.get() as NetworkHelper
                val configHelper = component.configHelperProvider.get() as ConfigHelper
                val prefUtils = component.prefUtilsProvider.get() as PrefUtils
                val user = component.userProvider.get() as User
                val adsManager = component.adsManagerProvider.get() as AdsManager
                val booksManager = component.booksManagerProvider.get() as BooksManager
                val currentBookHelper = component.currentBookHelperProvider.get() as CurrentBookHelper
                SessionManager(clock, networkHelper, configHelper, prefUtils, user, adsManager, booksManager, currentBookHelper)
            }

            2 -> {
                // Always returns the same DefaultClock.instance, so every consumer of
                // clockProvider that reaches this branch gets one shared clock.
                val clock = DefaultClock.instance
                Preconditions.b(clock)
                clock
            }

            3 -> NetworkHelper(component.contextModule.context)

            4 -> {
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val scope = createScope(IoScheduler)
                val configHelper = ConfigHelper()
                // The flag is set on the calling thread before the coroutine starts. A caller that
                // reads it right after get returns sees loading even if load has not begun.
                configHelper.isLoading = true
                // Config is fetched in the background right after creation
                scope.launch { configHelper.load(apiInterface) }
                configHelper
            }

            5 -> {
                val restClient = component.restClientProvider.get() as RestClient
                // Proxy.newProxyInstance only accepts interfaces, so a class is rejected here with
                // a clearer message.
                if (!ApiInterface::class.java.isInterface) {
                    throw IllegalArgumentException("API declarations must be interfaces.")
                }
                // Generic interfaces (including inherited ones) cannot be proxied
                val deque = ArrayDeque<Class<*>>(1)
                deque.add(ApiInterface::class.java)
                // Breadth-first walk over ApiInterface and every super-interface. It ends because
                // interface hierarchies cannot be cyclic. An interface reached twice through two
                // parents is simply checked again.
                while (!deque.isEmpty()) {
                    val candidate = deque.removeFirst()
                    if (candidate.typeParameters.size != 0) {
                        val builder = StringBuilder("Type parameters are unsupported on ")
                        builder.append(candidate.name)
                        // The extra wording names the root only when the offending type is an
                        // inherited interface, not ApiInterface itself.
                        if (candidate != ApiInterface::class.java) {
                            builder.append(" which is an interface of ")
                            builder.append(ApiInterface::class.java.name)
                        }
                        val message = builder.toString()
                        throw IllegalArgumentException(message)
                    }
                    Collections.addAll(deque, *candidate.interfaces)
                }
                // The proxy implements only ApiInterface, and every method call on it is routed to
                // RestInvocationHandler.
                val proxy = Proxy.newProxyInstance(
                    ApiInterface::class.java.classLoader,
                    arrayOf<Class<*>>(ApiInterface::class.java),
                    RestInvocationHandler(restClient)
                )
                val apiInterface = proxy as ApiInterface
                Preconditions.b(apiInterface)
                apiInterface
            }

            6 -> {
                val builder = component.restClientBuilderProvider.get() as RestClientBuilder
                val endpoints: Array<String> = ApiConfig.API_ENDPOINTS
                val baseUrl = "https://" + kotlin.collections.o_2.o(endpoints) + "/"
                Objects.requireNonNull(baseUrl, "baseUrl == null")
                val url = Url.parse(baseUrl)
                val pathSegments = url.pathSegments
                // A base whose last path segment is not empty is rejected. Relative paths resolve
                // against the base, so without the slash the final segment would be replaced
                // instead of extended.
                if ("" != pathSegments[pathSegments.size - 1]) {
                    val message = "baseUrl must end in /: $url"
                    throw IllegalArgumentException(message)
                }
                builder.baseUrl = url
                val converterFactories = builder.converterFactories
                // Falls back to a default client only when none was set. Case 7 always sets one.
                val client = builder.client ?: HttpClient()
                val callbackExecutor = RestPlatform.callbackExecutor
                val defaultFactories = RestPlatform.defaultFactories
                // Copy, so appending the platform defaults never changes the builder's own list.
                // Builder factories stay ahead of the defaults.
                val callAdapterFactories = ArrayList(builder.callAdapterFactories)
                val defaultCallAdapterFactories = defaultFactories.callAdapterFactories(callbackExecutor)
                callAdapterFactories.addAll(defaultCallAdapterFactories)
                val defaultConverterFactories = defaultFactories.converterFactories()
                val defaultConverterCount = defaultConverterFactories.size
                // One slot for DefaultConverters plus both lists. For example, 1 builder converter
                // and 2 defaults give 4.
                val capacity = converterFactories.size + 1 + defaultConverterCount
                val allConverterFactories = ArrayList<ConverterFactory>(capacity)
                // DefaultConverters goes first, then the builder's converters, then the platform
                // defaults.
                allConverterFactories.add(DefaultConverters())
                allConverterFactories.addAll(converterFactories)
                allConverterFactories.addAll(defaultConverterFactories)
                val clientBaseUrl = builder.baseUrl
                // Both lists are freshly built here and wrapped read-only. Later changes to the
                // builder do not reach the client, and the client cannot change them either.
                val converters = Collections.unmodifiableList(allConverterFactories)
                val adapters = Collections.unmodifiableList(callAdapterFactories)
                RestClient(client, clientBaseUrl, converters, adapters, callbackExecutor)
            }

            7 -> {
                val networkModule = component.networkModule
                val converterFactory = component.converterFactoryProvider.get() as ConverterFactory
                val client = component.httpClientProvider.get() as HttpClient
                val networkHelper = component.networkHelperProvider.get() as NetworkHelper
                val hostsManager = component.hostsManagerProvider.get() as HostsManager
                val builder = RestClientBuilder()
                // The module's factory is added before HostsCallAdapterFactory. Both end up ahead
                // of the platform defaults that case 6 appends.
                val callAdapterFactory = networkModule.callAdapterFactory
                val callAdapterFactories = builder.callAdapterFactories
                Objects.requireNonNull(callAdapterFactory, "factory == null")
                callAdapterFactories.add(callAdapterFactory)
                val hostsCallAdapterFactory = HostsCallAdapterFactory()
                // Both fields are assigned right after construction and before the factory is
                // added to the builder.
                hostsCallAdapterFactory.networkHelper = networkHelper
                hostsCallAdapterFactory.hostsManager = hostsManager
                builder.callAdapterFactories.add(hostsCallAdapterFactory)
                val converterFactories = builder.converterFactories
                Objects.requireNonNull(converterFactory, "factory == null")
                converterFactories.add(converterFactory)
                Objects.requireNonNull(client, "client == null")
                builder.client = client
                builder
            }

            8 -> {
                val gson = component.gsonProvider.get() as Gson
                if (gson == null) {
                    throw NullPointerException("gson == null")
                }
                GsonFactory(gson)
            }

            9 -> {
                val gson = GsonBuilder().create()
                Preconditions.b(gson)
                gson
            }

            10 -> {
                val networkModule = component.networkModule
                val context: Context = component.contextModule.context
                val prefUtils = component.prefUtilsProvider.get() as PrefUtils
                val gson = component.gsonProvider.get() as Gson
                val dns = component.dnsProvider.get() as Dns
                val networkHelper = component.networkHelperProvider.get() as NetworkHelper
                val hostsManager = component.hostsManagerProvider.get() as HostsManager
                val adsProvidersManager = component.adsProvidersManagerProvider.get() as AdsProvidersManager
                val clock = component.clockProvider.get() as Clock
                val builder = HttpClient.Builder()
                // Interceptors are added in this order, with host rewriting first and the response
                // interceptor last.
                builder.interceptors.add(HostRewriteInterceptor(hostsManager))
                builder.interceptors.add(AuthorizationInterceptor(networkModule.headers, prefUtils))
                builder.interceptors.add(HeadersInterceptor(networkModule, prefUtils, networkHelper))
                builder.interceptors.add(RemoteResponseInterceptor(networkModule, clock, gson, prefUtils, adsProvidersManager))
                val file = File(context.cacheDir, "responses")
                // 10485760 bytes = 10 * 1024 * 1024, a 10 MiB response cache under
                // cacheDir/responses.
                builder.cache = ResponseCache(file, 10485760L)
                val dispatcher = Dispatcher()
                // The limit of 10 is written under the dispatcher's own lock. promoteCalls and
                // flush follow, so the new limit is applied to any waiting calls.
                synchronized(dispatcher) {
                    dispatcher.maxRequests = 10
                }
                dispatcher.promoteCalls()
                dispatcher.flush()
                builder.dispatcher = dispatcher
                SslUtils.configure(builder, context)
                // A different resolver invalidates the cached routes
                if (dns != builder.dns) {
                    builder.routeDatabase = null
                }
                builder.dns = dns
                HttpClient(builder)
            }

            11 -> {
                // The resolver gets its client from dohClientProvider, not httpClientProvider.
                // Case 10 builds the main client with a Dns taken from dnsProvider.
                val client = component.dohClientProvider.get() as HttpClient
                DohDnsResolver(client)
            }

            12 -> {
                val context: Context = component.contextModule.context
                // Only the SSL setup is applied: no interceptors, no cache and no custom Dns. Case
                // 37 builds the same kind of client.
                val builder = HttpClient.Builder()
                SslUtils.configure(builder, context)
                HttpClient(builder)
            }

            13 -> HostsManager()
            14 -> AdsProvidersManager()

            15 -> {
                val context: Context = component.contextModule.context
                val clock = component.clockProvider.get() as Clock
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val trackingUtils = component.trackingUtilsProvider.get() as TrackingUtils
                val prefUtils = component.prefUtilsProvider.get() as PrefUtils
                val firebaseAnalyticsHelper = component.firebaseAnalyticsHelperProvider.get() as FirebaseAnalyticsHelper
                User(context, clock, apiInterface, trackingUtils, prefUtils, firebaseAnalyticsHelper)
            }

            16 -> {
                val clock = component.clockProvider.get() as Clock
                val networkHelper = component.networkHelperProvider.get() as NetworkHelper
                val prefUtils = component.prefUtilsProvider.get() as PrefUtils
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val context: Context = component.contextModule.context
                TrackingUtils(clock, networkHelper, prefUtils, apiInterface, context)
            }

            17 -> {
                val context: Context = component.contextModule.context
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                FirebaseAnalyticsHelper(context, apiInterface)
            }

            18 -> {
                val adsProvidersManager = component.adsProvidersManagerProvider.get() as AdsProvidersManager
                val params = component.adsParamsProvider.get() as Params
                val prefUtils = component.prefUtilsProvider.get() as PrefUtils
                val trackingUtils = component.trackingUtilsProvider.get() as TrackingUtils
                val purchaseDialogsHelper = component.purchaseDialogsHelperProvider.get() as PurchaseDialogsHelper
                val user = component.userProvider.get() as User
                val currentBookHelper = component.currentBookHelperProvider.get() as CurrentBookHelper
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val context: Context = component.contextModule.context
                val clock = component.clockProvider.get() as Clock
                AdsManager(adsProvidersManager, params, prefUtils, trackingUtils, purchaseDialogsHelper, user, currentBookHelper, apiInterface, context, clock)
            }

            // Each Params binding gets its own name: "ads", "promo", "books_manager",
            // "free_time_button" and "reader_progress_manager". Two providers never share one
            // name.
            19 -> Params(component.contextModule.context, "ads")

            20 -> {
                val context: Context = component.contextModule.context
                val promoManager = component.promoManagerProvider.get() as PromoManager
                val clock = component.clockProvider.get() as Clock
                val prefUtils = component.prefUtilsProvider.get() as PrefUtils
                val trackingUtils = component.trackingUtilsProvider.get() as TrackingUtils
                val reviewManager = component.reviewManagerProvider.get() as b_2
                PurchaseDialogsHelper(context, promoManager, clock, prefUtils, trackingUtils, reviewManager)
            }

            21 -> {
                val params = component.promoParamsProvider.get() as Params
                val user = component.userProvider.get() as User
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val clock = component.clockProvider.get() as Clock
                val trackingUtils = component.trackingUtilsProvider.get() as TrackingUtils
                PromoManager(params, user, apiInterface, clock, trackingUtils)
            }

            22 -> Params(component.contextModule.context, "promo")

            23 -> {
                val context: Context = component.contextModule.context
                // Prefers the application context and falls back to the given one when
                // applicationContext returns null.
                val applicationContext: Context? = context.applicationContext
                val reviewContext = applicationContext ?: context
                b_2(f_2(reviewContext))
            }

            24 -> CurrentBookHelper(component.contextModule.context)

            25 -> {
                val params = component.booksManagerParamsProvider.get() as Params
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val networkHelper = component.networkHelperProvider.get() as NetworkHelper
                val prefUtils = component.prefUtilsProvider.get() as PrefUtils
                BooksManager(params, apiInterface, networkHelper, prefUtils)
            }

            26 -> Params(component.contextModule.context, "books_manager")

            27 -> {
                val adsProvidersManager = component.adsProvidersManagerProvider.get() as AdsProvidersManager
                val prefUtils = component.prefUtilsProvider.get() as PrefUtils
                val firebaseAnalyticsHelper = component.firebaseAnalyticsHelperProvider.get() as FirebaseAnalyticsHelper
                val clock = component.clockProvider.get() as Clock
                AdsInitHelper(adsProvidersManager, prefUtils, firebaseAnalyticsHelper, clock)
            }

            28 -> {
                val user = component.userProvider.get() as User
                val networkHelper = component.networkHelperProvider.get() as NetworkHelper
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val context: Context = component.contextModule.context
                RemoteBooksDataSource(user, networkHelper, apiInterface, context)
            }

            29 -> {
                val user = component.userProvider.get() as User
                val context: Context = component.contextModule.context
                val trackingUtils = component.trackingUtilsProvider.get() as TrackingUtils
                UserEventsHelper(user, context, trackingUtils)
            }

            30 -> {
                val booksManager = component.booksManagerProvider.get() as BooksManager
                val prefUtils = component.prefUtilsProvider.get() as PrefUtils
                val context: Context = component.contextModule.context
                val user = component.userProvider.get() as User
                DownloadedBooksDataSource(booksManager, prefUtils, context, user)
            }

            31 -> {
                val user = component.userProvider.get() as User
                val networkHelper = component.networkHelperProvider.get() as NetworkHelper
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val context: Context = component.contextModule.context
                FavoritesDataSource(user, networkHelper, apiInterface, context)
            }

            32 -> {
                val prefUtils = component.prefUtilsProvider.get() as PrefUtils
                val networkHelper = component.networkHelperProvider.get() as NetworkHelper
                val booksManager = component.booksManagerProvider.get() as BooksManager
                val user = component.userProvider.get() as User
                val downloadedBooksDataSource = component.downloadedBooksDataSourceProvider.get() as DownloadedBooksDataSource
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val context: Context = component.contextModule.context
                LibraryDataSource(prefUtils, networkHelper, booksManager, user, downloadedBooksDataSource, apiInterface, context)
            }

            33 -> {
                val params = component.freeTimeButtonParamsProvider.get() as Params
                val clock = component.clockProvider.get() as Clock
                FreeTimeButtonHelper(params, clock)
            }

            34 -> Params(component.contextModule.context, "free_time_button")

            35 -> {
                val apiInterface = component.apiInterfaceProvider.get() as ApiInterface
                val networkHelper = component.networkHelperProvider.get() as NetworkHelper
                val context: Context = component.contextModule.context
                BooksApiHelper(apiInterface, networkHelper, context)
            }

            36 -> Params(component.contextModule.context, "reader_progress_manager")

            37 -> {
                val context: Context = component.contextModule.context
                val builder = HttpClient.Builder()
                SslUtils.configure(builder, context)
                HttpClient(builder)
            }

            38 -> {
                val context: Context = component.contextModule.context
                // Media is kept under cacheDir/stream_cache, apart from the "responses" directory
                // used by the HTTP cache.
                val path = context.cacheDir.path + File.separator + "stream_cache"
                val file = File(path)
                // 104857600 bytes = 100 * 1024 * 1024. Once the stream cache passes 100 MiB, least
                // recently used entries are evicted.
                val evictor = LruEvictor(104857600L)
                val databaseProvider = MediaDatabaseProvider(context)
                MediaCache(file, evictor, databaseProvider)
            }

            else -> {
                // An id outside 0..38 fails here with the id as the message, so a new binding
                // needs its own branch.
                throw AssertionError(switchId)
            }
        }
    }
}
