/*
 * Stops a request before it is sent when the requirements map marks it as needing authorization
 * and the preference store holds no access token; otherwise the request goes on unchanged.
 */
package app.misc

import app.billing.PreferenceStore
import com.zenvivex.mirelia.infrastructure.api.NotAuthorizedException
import okhttp3.Interceptor
import okhttp3.Response

class AuthorizationInterceptor(
    private val requirements: Map<Int, Boolean>,
    private val prefUtils: PreferenceStore
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val methodHash = originalRequest.method.hashCode()
        // The key combines the hashes of the method and the full URL string, as 31 *
        // "GET".hashCode() + url hash; a missing entry reads as null and counts as not required.
        val key = 31 * methodHash + originalRequest.url.toString().hashCode()
        val needsAuth = requirements[key]

        val isAuthorized = prefUtils.hasAccessToken
        if (needsAuth == true && !isAuthorized) {
            throw NotAuthorizedException("User has to be authorized in order to perform ${originalRequest.url} request")
        }

        return chain.proceed(originalRequest)
    }

}
