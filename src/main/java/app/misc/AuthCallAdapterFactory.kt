/*
 * Picks the call adapter for each service method: methods annotated with RequiresAuth get the next
 * adapter wrapped in an AuthCallAdapter, and all others get the next adapter itself.
 */
package app.misc

import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Every AuthCallAdapter built here receives this one shared map.
 */
class AuthCallAdapterFactory(
    private val requirements: LinkedHashMap<Int, Boolean> = LinkedHashMap(),
) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *> {
        val annotation = annotations.firstOrNull { it is RequiresAuth } as? RequiresAuth
        val adapter = retrofit.nextCallAdapter(this, returnType, annotations)
        return if (annotation != null) {
            AuthCallAdapter(adapter, requirements)
        } else {
            adapter
        }
    }

}
