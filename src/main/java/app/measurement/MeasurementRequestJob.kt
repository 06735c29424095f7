package app.measurement

import kotlinx.coroutines.CoroutineScope

/**
 * Runs one [MeasurementManagerFacade.mMeasurementManager] call, chosen by [kind].
 *
 * The requests are not passed on: each call that takes one gets null.
 *
 * @param kind Selects the call to run.
 * @param owner The facade whose manager is called.
 */
class MeasurementRequestJob2(private val kind: Int,
    private val owner: MeasurementManagerFacade) : suspend CoroutineScope.() -> Any? {

    /**
     * Kinds 0 to 3 each pick a fixed call. Any other value, negative ones included, runs
     * registerWebTrigger. The result is returned as Any?.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        0 -> owner.mMeasurementManager.deleteRegistrations(null)
        1 -> owner.mMeasurementManager.getMeasurementApiStatus()
        2 -> owner.mMeasurementManager.registerSource(null)
        3 -> owner.mMeasurementManager.registerWebSource(null)
        else -> owner.mMeasurementManager.registerWebTrigger(null)
    }
}
