package app.measurement

import android.net.Uri
import android.view.InputEvent
import app.playback.CoroutineTasks
import app.playback.PlaybackCoroutine
import com.google.common.util.concurrent.ListenableFuture
import futures.toFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import measurement.ConfigHelper
import measurement.DeletionRequest
import measurement.FullScreenContentCallback2
import measurement.MeasurementManager
import measurement.WebTriggerRequest

/**
 * Runs the calls of a [MeasurementManager] on [Dispatchers.Default] and hands their results
 * back as [ListenableFuture]s.
 */
class MeasurementManagerFacade(@JvmField val mMeasurementManager: MeasurementManager) : MeasurementManagerFactory() {

    /**
     * Registers an attribution source for ad-click or ad-view attribution.
     *
     * @param attributionSource the attribution source [android.net.Uri].
     * @param event the input event from the call site, or null.
     */
    fun registerSource(attributionSource: Uri, event: InputEvent?): ListenableFuture<Any?> = CoroutineScope(Dispatchers.Default).async(
        block = PlaybackCoroutine(this, attributionSource, event, null, 14)
    ).toFuture()

    /**
     * Registers a trigger.
     *
     * @param trigger the conversion redirection [Uri].
     */
    fun registerTrigger(trigger: Uri): ListenableFuture<Any?> = CoroutineScope(Dispatchers.Default).async(
        block = CoroutineTasks(this, trigger, null, 19)
    ).toFuture()

    /**
     * Deletes registrations.
     *
     * @param deletionRequest [DeletionRequest].
     */
    fun deleteRegistrations(deletionRequest: DeletionRequest): ListenableFuture<Any?> = CoroutineScope(Dispatchers.Default).async(
        block = MeasurementRequestJob2(0, this, deletionRequest)
    ).toFuture()

    /**
     * Gets the status of the measurement API.
     */
    fun getMeasurementApiStatus(): ListenableFuture<Any?> = CoroutineScope(Dispatchers.Default).async(
        block = MeasurementRequestJob2(1, this)
    ).toFuture()

    /**
     * Registers a source.
     *
     * @param request [FullScreenContentCallback2].
     */
    fun registerSourceRequest(request: FullScreenContentCallback2): ListenableFuture<Any?> = CoroutineScope(Dispatchers.Default).async(
        block = MeasurementRequestJob2(2, this, request)
    ).toFuture()

    /**
     * Registers a web source.
     *
     * @param request [ConfigHelper].
     */
    fun registerTriggerRequest(request: ConfigHelper): ListenableFuture<Any?> = CoroutineScope(Dispatchers.Default).async(
        block = MeasurementRequestJob2(3, this, request)
    ).toFuture()

    /**
     * Registers a web trigger.
     *
     * @param request [measurement.WebTriggerRequest].
     */
    fun registerWebTriggerRequest(request: WebTriggerRequest): ListenableFuture<Any?> = CoroutineScope(Dispatchers.Default).async(
        block = MeasurementRequestJob2(4, this, request)
    ).toFuture()
}
