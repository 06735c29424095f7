package app.playback

import app.mybooks.BooksViewModel as MyBooksViewModel

// Bodies of several coroutines, picked by [kind]; [captured] is the object each one works on.
class CoroutineBody(
    var captured: Any?,
    val kind: Int
) : suspend (Any?) -> Any? {

    /**
     * Each branch casts captured to its own type, so a mismatched kind and object throws
     * ClassCastException. Only kind 4 returns a result; all other branches return Unit.
     */
    override suspend fun invoke(receiver: Any?): Any? {
        when (kind) {
            12 -> {
                val m = captured as MyBooksViewModel
                val source = m.dataSource
                // As in kind 1, this collection runs until the flow ends or the coroutine is
                // cancelled.
                source.changes.collect(PlaybackFlowCollector(15, m))
            }
        }
        return Unit
    }
}
