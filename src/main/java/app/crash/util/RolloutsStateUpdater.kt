/*
 * Copies rollout assignments into the rollouts cache of UserMetadata, truncating each parameter
 * value to 256 characters. When the cache reports a change, the method queues a ResponseSender on
 * the metadata's background executor, carrying the cache's resulting state.
 */
package app.crash.util

import analytics.event.RolloutAssignmentData
import analytics.event.UserMetadata
import android.util.Log
import app.rollouts.RolloutsState
import app.callbacks.ResponseSender

internal class RolloutsStateUpdater(private val userMetadata: UserMetadata) {
  fun updateRolloutAssignments(rolloutsState: RolloutsState) {
    val newRolloutAssignmentList = rolloutsState.rolloutAssignments.map {
      val rolloutId = it.rolloutId
      val parameterKey = it.parameterKey
      var parameterValue = it.parameterValue
      // A 300-character value keeps its first 256 characters, and shorter values pass through
      // unchanged.
      if (parameterValue.length > 256) {
        parameterValue = parameterValue.substring(0, 256)
      }
      val variantId = it.variantId
      val templateVersion = it.templateVersion
      RolloutAssignmentData(rolloutId, parameterKey, parameterValue, variantId, templateVersion)
    }
    // Holding the cache lock across update and getRolloutsState keeps other threads from changing
    // the cache in between, so the queued state is the one this update produced.
    synchronized(userMetadata.rolloutsCache) {
      if (userMetadata.rolloutsCache.update(newRolloutAssignmentList)
      ) {
        val rolloutsStateToPersist = userMetadata.rolloutsCache.getRolloutsState()
        // The submitted task runs later, and this method does not wait for it.
        userMetadata.backgroundWorker.executor.submit(ResponseSender(9, userMetadata, rolloutsStateToPersist))
      }
    }
    if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
      Log.d("FirebaseCrashlytics", "Updated Crashlytics Rollout State")
    }
  }
}
