/*
 * Turns the platform measurement manager's callback calls into suspend functions. getApiStatus,
 * the Uri form of registerSource and registerTrigger each suspend in suspendCancellableCoroutine
 * and pass the wrapped manager b_2(1) and c0.f_2 built from the continuation. The caller resumes
 * only when that continuation is resumed.
 */
package measurement

import android.adservices.measurement.MeasurementManager
import android.net.Uri
import android.view.InputEvent

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class AbstractMeasurementManager(
    val mMeasurementManager: MeasurementManager
) : MeasurementManagerBase() {

    /**
     * Returns the Int the continuation is resumed with, and cancelling the caller's coroutine
     * cancels the wait.
     */
    override suspend fun getApiStatus(): Int =
        suspendCancellableCoroutine { continuation ->
            mMeasurementManager.getMeasurementApiStatus(
                com.yandex.div.core.dagger.b_2(1),
                c0.f_2(continuation)
            )
        }

    override suspend fun registerSource(
        attributionSource: Uri,
        inputEvent: InputEvent?
    ) {
        // The type is Any because the resumed value is discarded, but an exception resumed into
        // the continuation is rethrown here.
        suspendCancellableCoroutine<Any> { continuation ->
            mMeasurementManager.registerSource(
                attributionSource,
                inputEvent,
                com.yandex.div.core.dagger.b_2(1),
                c0.f_2(continuation)
            )
        }
    }

    override suspend fun registerSource(request: SourceRequest) {
        coroutineScope {
            throw NullPointerException()
        }
    }

    override suspend fun registerTrigger(trigger: Uri) {
        // Uses the same bridge as registerSource, without an input event.
        suspendCancellableCoroutine<Any> { continuation ->
            mMeasurementManager.registerTrigger(
                trigger,
                com.yandex.div.core.dagger.b_2(1),
                c0.f_2(continuation)
            )
        }
    }

    override suspend fun registerWebSource(request: WebSourceRequest) {
        suspendCancellableCoroutine<Unit> {
            throw NullPointerException()
        }
    }

    override suspend fun registerWebTrigger(request: WebTriggerRequest) {
        suspendCancellableCoroutine<Unit> {
            throw NullPointerException()
        }
    }

    override suspend fun deleteRegistrations(
        deletionRequest: DeletionRequestC) {
        suspendCancellableCoroutine<Unit> {
            throw NullPointerException()
        }
    }
}
