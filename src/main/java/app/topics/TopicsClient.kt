/*
 * Wraps a topics manager and runs its a(request) call in a coroutine on the main dispatcher,
 * turning the Deferred into the returned value through f4.b_2.a.
 */
package app.topics

import fb.a0_2
import j4.i_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

public class TopicsClient(
    @JvmField val mTopicsManager: i_2
) : TopicsClientFactory() {

    public fun getTopics(request: j4.b_2): a0_2<*> {
        val deferred = CoroutineScope(Dispatchers.Main).async {
            mTopicsManager.a(request)
        }
        return f4.b_2.a(deferred)
    }
}
