/*
 * Declares the app's HTTP API for Retrofit. Each suspend method maps to one request, built from
 * its annotated path, query, form, multipart or body arguments, and each is declared to return a
 * Kotlin Result of a response model. Most paths are relative to the client's base URL; the few
 * written as full addresses replace that base for their call alone. Paging uses the "p" (page) and
 * "l" (page size) query parameters. The two nested classes are request bodies for the in-app
 * purchase and statistics uploads.
 */
package com.zenvivex.mirelia.infrastructure.api

import androidx.annotation.Keep
import app.ads.AdEvent
import app.misc.RequiresAuth
import com.zenvivex.mirelia.infrastructure.models.AdsConfigResponse
import com.zenvivex.mirelia.infrastructure.models.AuthChallengeResponse
import com.zenvivex.mirelia.infrastructure.models.AuthorResponse
import com.zenvivex.mirelia.infrastructure.models.BookResponse
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import com.zenvivex.mirelia.infrastructure.models.BookmarksResponse
import com.zenvivex.mirelia.infrastructure.models.BooksResponse
import com.zenvivex.mirelia.infrastructure.models.ChallengeAuthBody
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.zenvivex.mirelia.infrastructure.models.CollectionResponse
import com.zenvivex.mirelia.infrastructure.models.CollectionsResponse
import com.zenvivex.mirelia.infrastructure.models.EpubTokenResponse
import com.zenvivex.mirelia.infrastructure.models.FavoritesListResponse
import com.zenvivex.mirelia.infrastructure.models.FirebaseEventsResponse
import com.zenvivex.mirelia.infrastructure.models.GenresResponse
import com.zenvivex.mirelia.infrastructure.models.MediaUrlResponse
import com.zenvivex.mirelia.infrastructure.models.PagedPlaylistResponse
import com.zenvivex.mirelia.infrastructure.models.PlaylistResponse
import com.zenvivex.mirelia.infrastructure.models.ProfileResponse
import com.zenvivex.mirelia.infrastructure.models.Progress
import com.zenvivex.mirelia.infrastructure.models.ProgressResponse
import com.zenvivex.mirelia.infrastructure.models.ProgressesResponse
import com.zenvivex.mirelia.infrastructure.models.PromoSubscriptionsResponse
import com.zenvivex.mirelia.infrastructure.models.ReaderManifestResponse
import com.zenvivex.mirelia.infrastructure.models.RecommendationsResponse
import com.zenvivex.mirelia.infrastructure.models.RemoteResponse
import com.zenvivex.mirelia.infrastructure.models.SalesResponse
import com.zenvivex.mirelia.infrastructure.models.SearchAuthorsResponse
import com.zenvivex.mirelia.infrastructure.models.SubscriptionStatusResponse
import com.zenvivex.mirelia.infrastructure.models.SubscriptionsResponse
import com.zenvivex.mirelia.infrastructure.models.UserResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import okhttp3.MultipartBody

interface ApiInterface {
  @GET("/client-api/collections/{id}")
  suspend fun getCollection(@Path("id") collectionId: Int): Result<CollectionResponse>

  /**
   * Unlike most list calls, this one sends only "p", with no "l" or "product_type".
   */
  @GET("/client-api/collections/{id}/books")
  suspend fun getCollectionBooks(
    @Path("id") collectionId: Int,
    @Query("p") pageCount: Int
  ): Result<BooksResponse>

  @GET("/client-api/books/{id}")
  suspend fun getBook(@Path("id") bookId: Int): Result<BookResponse>

  @GET("/client-api/author/{id}")
  suspend fun getAuthor(@Path("id") authorId: Int): Result<AuthorResponse>

  /**
   * Query values are appended in declaration order, so page 2 of 20 builds the URL as
   * ...?p=2&l=20&product_type=<type>.
   */
  @GET("/client-api/author/{id}/books")
  suspend fun getAuthorBooks(
    @Path("id") authorId: Int,
    @Query("p") pageCount: Int,
    @Query("l") resultsPerPage: Int,
    @Query("product_type") productType: String
  ): Result<BooksResponse>

  @GET("/client-api/collections")
  suspend fun getCollections(
    @Query("product_type") productType: String,
    @Query("p") pageCount: Int,
    @Query("l") resultsPerPage: Int
  ): Result<CollectionsResponse>

  @GET("/client-api/genres")
  suspend fun getGenres(
    @Query("product_type") productType: String,
    @Query("p") pageCount: Int,
    @Query("l") resultsPerPage: Int
  ): Result<GenresResponse>

  @GET("/client-api/genres/{id}/subgenres")
  suspend fun getSubgenres(
    @Path("id") genreId: Int,
    @Query("product_type") productType: String,
    @Query("p") pageCount: Int,
    @Query("l") resultsPerPage: Int
  ): Result<GenresResponse>

  /**
   * Sends the same GET, with the same parameters, as getGenreCollections below.
   */
  @GET("/client-api/genres/{id}/collections")
  suspend fun listGenreCollections(
    @Path("id") genreId: Int,
    @Query("product_type") productType: String,
    @Query("p") pageCount: Int,
    @Query("l") resultsPerPage: Int
  ): Result<CollectionsResponse>

  @GET("/client-api/genres/{id}/collections")
  suspend fun getGenreCollections(
    @Path("id") genreId: Int,
    @Query("product_type") productType: String,
    @Query("p") pageCount: Int,
    @Query("l") resultsPerPage: Int
  ): Result<CollectionsResponse>

  @GET("/client-api/genres/{id}/books/chart/popular")
  suspend fun getGenrePopularBooks(
    @Path("id") genreId: Int,
    @Query("product_type") productType: String,
    @Query("p") pageCount: Int,
    @Query("l") resultsPerPage: Int
  ): Result<BooksResponse>

  @GET("/client-api/genres/{id}/books/chart/now")
  suspend fun getGenreChartNowBooks(
    @Path("id") genreId: Int,
    @Query("product_type") productType: String,
    @Query("p") pageCount: Int,
    @Query("l") resultsPerPage: Int
  ): Result<BooksResponse>

  /**
   * show_books is an Int, not a Boolean, so the flag goes out as a number.
   */
  @GET("/client-api/collections/recent")
  suspend fun getRecentCollections(
    @Query("product_type") productType: String,
    @Query("show_books") showBooks: Int
  ): Result<CollectionsResponse>

  /**
   * chart_rating=now is fixed in the path string, and the arguments are appended after it. A null
   * productType is left out, so page 1 gives ...?chart_rating=now&p=1.
   */
  @GET("/client-api/books/editorschoice?chart_rating=now")
  suspend fun getEditorsChoice(
    @Query("product_type") productType: String?,
    @Query("p") pageCount: Int
  ): Result<RecommendationsResponse>

  /**
   * resultsPerPage is declared before pageCount, so the URL carries "l" before "p", the reverse of
   * the other paged calls. Each name still carries its own value.
   */
  @GET("/client-api/playlist/{playlist}/paged")
  @RequiresAuth
  suspend fun getPagedPlaylist(
    @Path(value = "playlist") playlist: String,
    @Query("product_type") productType: String,
    @Query("l") resultsPerPage: Int,
    @Query("p") pageCount: Int
  ): Result<PagedPlaylistResponse>

  @GET("/client-api/playlist/{playlist}/products")
  @RequiresAuth
  suspend fun getPlaylistProducts(
    @Path(value = "playlist") playlist: String,
    @Query("product_type") productType: String
  ): Result<PlaylistResponse>

  @GET("/client-api/playlist/{playlist}/list")
  @RequiresAuth
  suspend fun getPlaylistFavorites(
    @Path(value = "playlist") playlist: String,
    @Query("product_type") productType: String
  ): Result<FavoritesListResponse>

  /**
   * Path placeholders are bound by name, not position. So id fills {id} even though it is declared
   * before playlist and appears after it in the URL.
   */
  @POST("/client-api/playlist/{playlist}/add/{id}")
  @RequiresAuth
  suspend fun addToPlaylist(
    @Path("id") id: Int,
    @Path(value = "playlist") playlist: String,
    @Body body: String
  ): Result<RemoteResponse>

  /**
   * A DELETE with no body; both the list name and the item id travel in the path.
   */
  @DELETE("/client-api/playlist/{playlist}/remove/{id}")
  @RequiresAuth
  suspend fun removeFromPlaylist(
    @Path("id") id: Int,
    @Path(value = "playlist") playlist: String
  ): Result<RemoteResponse>

  @GET("/client-api/books/recommendations")
  suspend fun getRecommendations(
    @Query("product_type") productType: String,
    @Query("p") pageCount: Int,
    @Query("l") resultsPerPage: Int
  ): Result<RecommendationsResponse>

  /**
   * Only product type and page are sent; there is no "l" here.
   */
  @GET("/client-api/books/{id}/recommendations")
  suspend fun getBookRecommendations(
    @Path("id") bookId: Int,
    @Query("product_type") productType: String,
    @Query("p") pageCount: Int
  ): Result<BooksResponse>

  @GET("/client-api/books/{id}/chapters")
  suspend fun getBookChapters(@Path("id") bookId: Int): Result<ChaptersListResponse>

  @GET("/client-api/search/book")
  suspend fun searchBooks(
    @Query("search_string") query: String,
    @Query("product_type") productType: String
  ): Result<BooksResponse>

  /**
   * Takes the same two arguments as searchBooks; only the "/prefix" path suffix differs.
   */
  @GET("/client-api/search/book/prefix")
  suspend fun searchBooksPrefix(
    @Query("search_string") query: String,
    @Query("product_type") productType: String
  ): Result<BooksResponse>

  /**
   * product_type=any is fixed in the URL, so callers cannot change it. The prefix variants below
   * send no product_type at all.
   */
  @GET("/client-api/search/author?product_type=any")
  suspend fun searchAuthors(@Query("search_string") query: String): Result<SearchAuthorsResponse>

  @GET("/client-api/search/reader?product_type=any")
  suspend fun searchReaders(@Query("search_string") query: String): Result<SearchAuthorsResponse>

  @GET("/client-api/search/author/prefix")
  suspend fun searchAuthorsPrefix(@Query("search_string") query: String): Result<SearchAuthorsResponse>

  @GET("/client-api/search/reader/prefix")
  suspend fun searchReadersPrefix(@Query("search_string") query: String): Result<SearchAuthorsResponse>

  /**
   * Form-encoded: externalToken goes in the request body as a form field. reason stays in the URL
   * and is dropped when null.
   */
  @FormUrlEncoded
  @POST("/client-api/auth/externalToken")
  suspend fun loginWithExternalToken(
    @Field("externalToken") externalToken: String,
    @Query("reason") reason: String?
  ): Result<UserResponse>

  /**
   * accountId is the whole request body and passes through the configured converter. reason and
   * source are optional query values, omitted when null.
   */
  @POST("/client-api/auth/createNewUser")
  suspend fun createNewUser(
    @Body accountId: String,
    @Query("reason") reason: String?,
    @Query("source") source: String?
  ): Result<UserResponse>

  /**
   * An absolute URL, so this call and the next one bypass the base URL.
   */
  @POST("https://service.example/api/challengeAuth/newChallenge")
  suspend fun createAuthChallenge(@Body body: ChallengeAuthBody?): Result<AuthChallengeResponse>

  @GET("https://service.example/api/challengeAuth/info/{code}")
  suspend fun getAuthChallengeInfo(@Path("code") code: String): Result<AuthChallengeResponse>

  @FormUrlEncoded
  @POST("/client-api/push/track")
  @RequiresAuth
  suspend fun trackPush(
    @Field("token") token: String,
    @Field("pushId") pushId: Long
  ): Result<RemoteResponse>

  /**
   * Null form fields are left out, so a call with both tokens null sends only version.
   */
  @FormUrlEncoded
  @POST("/client-api/device/register")
  suspend fun registerDevice(
    @Field("token") token: String?,
    @Field("oldToken") oldToken: String?,
    @Field("version") version: String
  ): Result<RemoteResponse>

  @GET("/client-api/settings")
  @RequiresAuth
  suspend fun getProfile(): Result<ProfileResponse>

  /**
   * Sends the nested settings object as the body and gets the full profile back.
   */
  @POST("/client-api/settings")
  @RequiresAuth
  suspend fun updateProfileSettings(@Body settings: ProfileResponse.ProfileSettings): Result<ProfileResponse>

  @GET("/client-api/settings/progress/all")
  @RequiresAuth
  suspend fun getAllProgress(): Result<ProgressesResponse>

  @GET("/client-api/settings/progress/{id}")
  @RequiresAuth
  suspend fun getProgress(@Path("id") id: Int): Result<ProgressResponse>

  /**
   * Uploads many progress entries in one request instead of one call per book.
   */
  @POST("/client-api/settings/progress/multi")
  @RequiresAuth
  suspend fun updateProgressMulti(@Body progresses: List<Progress?>): Result<RemoteResponse>

  @GET("/client-api/settings/bookmarks/{id}")
  @RequiresAuth
  suspend fun getBookmarks(@Path("id") productId: Int): Result<BookmarksResponse>

  @POST("/client-api/settings/bookmarks/{id}/add")
  @RequiresAuth
  suspend fun addBookmark(
    @Path("id") productId: Int,
    @Body bookmark: Bookmark
  ): Result<BookmarksResponse>

  @POST("/client-api/settings/bookmarks/{id}/update")
  @RequiresAuth
  suspend fun updateBookmark(
    @Path("id") productId: Int,
    @Body bookmark: Bookmark
  ): Result<RemoteResponse>

  @POST("/client-api/settings/bookmarks/{id}/replace")
  @RequiresAuth
  suspend fun replaceBookmarks(
    @Path("id") productId: Int,
    @Body bookmarks: List<Bookmark?>
  ): Result<RemoteResponse>

  /**
   * The path {id} is the product, while bookmarkId goes in an "id" query parameter. The two share
   * a name but sit in different parts of the URL.
   */
  @DELETE("/client-api/settings/bookmarks/{id}/delete")
  @RequiresAuth
  suspend fun deleteBookmark(
    @Path("id") productId: Int,
    @Query("id") bookmarkId: Long
  ): Result<BookmarksResponse>

  /**
   * Retrofit percent-encodes path values, so a slash inside type stays within one path segment
   * rather than adding a new one.
   */
  @GET("/client-api/requestUrl/stream/{id}/{type}/get")
  @RequiresAuth
  suspend fun getStreamUrl(
    @Path("id") bookId: Int,
    @Path("type") type: String
  ): Result<MediaUrlResponse>

  @GET("/client-api/requestUrl/download/{id}/{abbr}/get")
  @RequiresAuth
  suspend fun getDownloadUrl(
    @Path("id") id: Int,
    @Path("abbr") abbreviation: String
  ): Result<MediaUrlResponse>

  @GET("/client-api/requestUrl/streamEbook/{id}/getAdToken")
  @RequiresAuth
  suspend fun getEpubToken(@Path("id") bookId: Int): Result<EpubTokenResponse>

  /**
   * An absolute URL, so this upload goes to its own host. A null image part is skipped, which
   * leaves a single-part request.
   */
  @Multipart
  @POST("https://telemetry.api.service.example/api/eventWithImage")
  suspend fun postEventWithImage(
    @Part event: MultipartBody.Part,
    @Part image: MultipartBody.Part?
  ): Result<RemoteResponse>

  @POST("/client-api/ad/track")
  @RequiresAuth
  suspend fun trackAd(@Body event: AdEvent): Result<RemoteResponse>

  @GET("/client-api/ad/token")
  @RequiresAuth
  suspend fun getAdToken(): Result<RemoteResponse>

  /**
   * Uses the same StatsRecord list shape as postWriteDurationBulk, but a different endpoint.
   */
  @POST("/client-api/ad/stat/bulk")
  @RequiresAuth
  suspend fun postAdStatsBulk(@Body records: List<StatsRecord?>): Result<RemoteResponse>

  @GET("/client-api/firebase-contraflow/events")
  @RequiresAuth
  suspend fun getFirebaseEvents(): Result<FirebaseEventsResponse>

  /**
   * A PUT with no body; position travels only as a query value.
   */
  @PUT("/client-api/firebase-contraflow/position")
  @RequiresAuth
  suspend fun updateFirebaseContraflowPosition(@Query("position") position: Long): Result<RemoteResponse>

  @POST("/client-api/stat/writeDuration/bulk")
  @RequiresAuth
  suspend fun postWriteDurationBulk(@Body records: List<StatsRecord?>): Result<RemoteResponse>

  /**
   * feedbackText and email are always sent. name and screenshot are skipped when null, so a
   * request carries two to four parts.
   */
  @Multipart
  @POST("/client-api/feedback/post")
  suspend fun postFeedback(
    @Part feedbackText: MultipartBody.Part,
    @Part email: MultipartBody.Part,
    @Part name: MultipartBody.Part?,
    @Part screenshot: MultipartBody.Part?
  ): Result<RemoteResponse>

  /**
   * The response is a promo subscription list, not a plain status.
   */
  @POST("/client-api/offers/bookCompleted/{id}")
  @RequiresAuth
  suspend fun markBookCompleted(@Path("id") id: Int): Result<PromoSubscriptionsResponse>

  @GET("/client-api/offers/list")
  @RequiresAuth
  suspend fun getPromoSubscriptions(): Result<PromoSubscriptionsResponse>

  @GET("/client-api/subscription/list")
  suspend fun getSubscriptions(): Result<SubscriptionsResponse>

  @GET("/client-api/subscription/status")
  @RequiresAuth
  suspend fun getSubscriptionStatus(@Query("source") source: String?): Result<SubscriptionStatusResponse>

  @GET("/client-api/sales/completed")
  @RequiresAuth
  suspend fun getCompletedSales(@Query("product_type") productType: String): Result<SalesResponse>

  /**
   * To Retrofit these are ordinary name:value headers, added to this request only. loginPlayInApp
   * carries the same three.
   */
  @Headers("CONNECT_TIMEOUT:5000", "READ_TIMEOUT:60000", "WRITE_TIMEOUT:60000")
  @POST("/client-api/inapp/sync/play")
  @RequiresAuth
  suspend fun syncInAppPlay(@Body request: List<BuySubscriptionRequest?>): Result<SubscriptionStatusResponse>

  /**
   * Sends the same request list as syncInAppPlay, but without RequiresAuth, and returns a user
   * instead of a subscription status.
   */
  @Headers("CONNECT_TIMEOUT:5000", "READ_TIMEOUT:60000", "WRITE_TIMEOUT:60000")
  @POST("/client-api/auth/playInAppLogin")
  suspend fun loginPlayInApp(@Body request: List<BuySubscriptionRequest?>): Result<UserResponse>

  /**
   * An absolute URL, so the base URL and its path are ignored for this GET.
   */
  @GET("https://cdru.service.example/reader-bundle/version.json")
  suspend fun getReaderManifest(): Result<ReaderManifestResponse>

  @GET("/client-api/config/adModel")
  suspend fun getAdsConfig(): Result<AdsConfigResponse>

  @Keep
  class BuySubscriptionRequest(val data: String, val signature: String)

  /**
   * The field names stay in snake_case as written. One record type feeds both postAdStatsBulk and
   * postWriteDurationBulk.
   */
  @Keep
  class StatsRecord(val product_id: Long, val duration: Long, val stream: Boolean)
}
