/*
 * Wraps one of two deferred actions as a suspend lambda that can be passed straight to launch. The
 * secondary constructors fix the label and fill the untyped slots, and invoke casts the slots back
 * according to the label.
 */
package app.billing

import com.zenvivex.mirelia.ui.MainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Label 0 stores a counter value in the coordinator's params,
 * label 1 reports a push through the activity's API interface.
 */
class CounterSyncCoroutine private constructor(
    private val label: Int,
    private val firstArg: Any,
    private val secondArg: Any,
    private val lastEventTime: Long,
) : suspend (CoroutineScope) -> Unit {

    constructor(activity: MainActivity, deviceId: String, lastEventTime: Long) :
        this(1, activity, deviceId, lastEventTime)

    /**
     * Passes 0L as lastEventTime, which the label 0 branch never reads.
     */
    constructor(counter: FreeTimeCounterValue, coordinator: SyncCoordinator) :
        this(0, counter, coordinator, 0L)

    override suspend fun invoke(scope: CoroutineScope) {
        when (label) {
            0 -> {
                val params = (secondArg as SyncCoordinator).params
                val counter = firstArg as FreeTimeCounterValue
                params.setLong("dbc", counter.dbc)
                params.setLong("tbc", counter.tbc)
            }
            else -> {
                // The casts rely on the other constructor having stored a MainActivity and a
                // String in these slots; any label other than 0 lands here.
                val activity = firstArg as MainActivity
                activity.apiInterface.trackPush(secondArg as String, lastEventTime)
            }
        }
    }
}
