package app.network

import kotlin.coroutines.CoroutineContext

/**
 * The static provision of [ContextModule]'s coroutine context, as the graph's recipes call it.
 */
object ApiServiceFactory {
    @JvmStatic
    fun provideCoroutineContext(module: ContextModule): CoroutineContext = module.provideCoroutineContext()
}
