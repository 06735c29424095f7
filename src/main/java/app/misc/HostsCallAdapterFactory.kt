package app.misc

import network.NetworkMonitor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class HostsCallAdapterFactory : CallAdapter.Factory() {

    /**
     * Both must be set before Retrofit asks for an adapter, or an
     * UninitializedPropertyAccessException is thrown.
     */
    lateinit var networkHelper: NetworkMonitor
    lateinit var hostsManager: HostsManager

    override fun get(
        returnType: Type, annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        val rawType = getRawType(returnType)

        if (rawType != Call::class.java) {
            return null
        }
        // Casting to ParameterizedType fails for a raw Call that has no type argument.
        val callType = getParameterUpperBound(
            0, returnType as ParameterizedType
        )

        val callRawType = getRawType(callType)
        return if (callRawType != Result::class.java) {
            // If Call refers to an API that doesn't return a Result
            // return null and let other factories handle it
            null
        } else {
            // Call refers to Call<Result<...>> so we can retry this
            val resultType =
                getParameterUpperBound(0, callType as ParameterizedType)!!
            // The inner type of Result is given as the response type, so converters parse T and
            // the callback wraps it; every adapter created here starts its own scheduler thread.
            RetryCallAdapter(resultType, networkHelper, hostsManager)
        }
    }

    companion object {
        private val unbox = Result::class.java.getMethod("unbox-impl")

        /**
         * A suspend function returning Result gives its caller the Result unboxed when it returns
         * at once, and boxed when it resumes the caller later. Retrofit's await returns the
         * callback's boxed Result as it is when the call has ended before the caller could
         * suspend, so such a Result is unboxed here.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> unboxingImmediateResults(service: Class<T>, api: T): T =
            Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, args ->
                val value = try {
                    method.invoke(api, *args.orEmpty())
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
                if (value is Result<*>) unbox.invoke(value) else value
            } as T
    }

}
