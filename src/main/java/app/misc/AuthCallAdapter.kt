package app.misc

import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter

/**
 * Wraps the adapter of a RequiresAuth call: each adapted call records its request under the key
 * AuthorizationInterceptor looks up (31 * method hash + URL hash, the URL as it is sent).
 */
@Suppress("UNCHECKED_CAST")
class AuthCallAdapter(
    adapter: CallAdapter<*, *>,
    private val requirements: MutableMap<Int, Boolean>,
) : CallAdapter<Any?, Any?> {
    private val adapter = adapter as CallAdapter<Any?, Any?>

    override fun responseType(): Type = adapter.responseType()

    override fun adapt(call: Call<Any?>): Any? {
        val request = call.request()
        requirements[31 * request.method.hashCode() + ApiConfig.rewrite(request.url).toString().hashCode()] = true
        return adapter.adapt(call)
    }
}
