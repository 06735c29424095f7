package app.measurement

import kotlinx.coroutines.CoroutineScope
import measurement.ConfigHelper
import measurement.DeletionRequest
import measurement.FullScreenContentCallback2
import measurement.WebTriggerRequest

/**
 * Runs one [MeasurementManagerFacade.mMeasurementManager] call, chosen by [kind].
 *
 * @param kind Selects the call to run.
 * @param owner The facade whose manager is called.
 * @param request The request that the chosen call takes, or null for one that takes none.
 */
class MeasurementRequestJob2(private val kind: Int,
    private val owner: MeasurementManagerFacade, private val request: Any? = null) : suspend CoroutineScope.() -> Any? {

    /**
     * Kinds 0 to 3 each pick a fixed call. Any other value, negative ones included, runs
     * registerWebTrigger. The result is returned as Any?.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        0 -> owner.mMeasurementManager.deleteRegistrations(request as DeletionRequest)
        1 -> owner.mMeasurementManager.getMeasurementApiStatus()
        2 -> owner.mMeasurementManager.registerSource(request as FullScreenContentCallback2)
        3 -> owner.mMeasurementManager.registerWebSource(request as ConfigHelper)
        else -> owner.mMeasurementManager.registerWebTrigger(request as WebTriggerRequest)
    }
}
