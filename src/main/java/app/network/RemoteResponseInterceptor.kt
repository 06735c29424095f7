/*
 * Inspects each HTTP response before callers see it. Transport failures and error responses other
 * than 400 call processHelper.check with the clock. A successful response stores a non-empty
 * X-Geo-Country header in geoStore, and a JSON body is parsed as RemoteResponse to store or clear
 * the pref_v2 ad account before being rewrapped. A 400 response is turned into an exception
 * instead of being returned.
 */
package app.network

import app.ads.ProviderChooser
import app.billing.PreferenceStore
import androidx.datastore.preferences.core.stringPreferencesKey
import app.time.Clock
import com.zenvivex.mirelia.infrastructure.api.BadRequestException
import com.zenvivex.mirelia.infrastructure.api.EmptyBodyException
import com.zenvivex.mirelia.infrastructure.models.ErrorResponse
import com.zenvivex.mirelia.infrastructure.models.RemoteResponse
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException

class RemoteResponseInterceptor(
    private val processHelper: IncidentStatusChecker,
    private val eventLogger: Clock,
    private val gson: Gson,
    private val preferences: PreferenceStore,
    private val geoStore: ProviderChooser,
) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val response = try {
      chain.proceed(request)
    } catch (e: IOException) {
      processHelper.check(eventLogger)
      // The exception is rethrown after the check, so the caller still sees the network failure.
      throw e
    }

    if (response.isSuccessful) {
      val body = response.body!!
      val countryCode = response.header("X-Geo-Country")
        ?.takeIf { it.isNotEmpty() }

      countryCode?.let {
        // A header of "US" is stored as "us".
        geoStore.selectedId = it.lowercase()
      }

      val mediaType = body.contentType()

      // Only the subtype is compared, so "application/json; charset=utf-8" matches, while
      // "application/problem+json" has subtype "problem+json" and is returned untouched.
      if (mediaType?.subtype == "json") {
        // string() reads the whole body into memory and consumes it, which is why a new body is
        // built below.
        val bodyString = body.string()
        val remoteResponse = gson.fromJson(bodyString, RemoteResponse::class.java)
        remoteResponse
          ?.getAdAccount()
          ?.let {
            preferences.write(stringPreferencesKey("pref_v2"), it)
          }
        // This runs after any ad account was written, so an "ad_account_inconsistency" code clears
        // the pref_v2 key even when the same response carried an account.
        if (remoteResponse?.getErrorCode() == "ad_account_inconsistency") {
          preferences.write(stringPreferencesKey("pref_v2"), null)
        }
        body.close()
        val newResponse = response.newBuilder()

        // The original body has been consumed, so the response gets a fresh one
        val newBody = bodyString.toResponseBody(body.contentType())

        newResponse.body(newBody)
        return newResponse.build()
      } else {
        return response
      }
    } else {
      // A body that is non-empty JSON and parses as ErrorResponse raises BadRequestException. An
      // empty, unreadable, non-JSON or unparseable body falls through to EmptyBodyException.
      if (response.code == 400) {
        val body = response.body!!
        val bodyString = runCatching { body.string() }.getOrNull()
        body.close()
        if (!bodyString.isNullOrEmpty()) {
          if (body.contentType()?.subtype == "json") {
            runCatching { gson.fromJson(bodyString, ErrorResponse::class.java) }.getOrNull()?.let {
              throw BadRequestException()
            }
          }
        }
        throw EmptyBodyException()
      }
      // Other failures, such as 500, reach the caller unchanged. Locking on processHelper keeps
      // concurrent calls from running the check at the same time.
      synchronized(processHelper) {
        processHelper.check(eventLogger)
      }
      return response
    }
  }
}
