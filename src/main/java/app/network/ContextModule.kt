package app.network

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * The module that gives view models the coroutine context their requests run on.
 */
class ContextModule {
    fun provideCoroutineContext(): CoroutineContext = Dispatchers.IO
}
