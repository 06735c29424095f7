/*
 * Sends an experiment name and variant to the API, and records the name as sent only when the
 * response reports success.
 */
package com.zenvivex.mirelia.infrastructure.player

import com.zenvivex.mirelia.infrastructure.models.FirebaseExperiment

private suspend fun PlayerMediaSession.saveExperiment(experimentName: String, variant: String) {
    val experiment = FirebaseExperiment(experimentName, variant)
    val result = apiInterface.sendExperiment(experiment)
    // A failed call or an unsuccessful response leaves the experiment unrecorded.
    result.getOrNull()?.let {
        if (it.isSuccess) {
            prefUtils.setExperimentSent(experimentName)
        }
    }
}
