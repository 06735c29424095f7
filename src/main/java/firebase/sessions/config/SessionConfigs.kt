/*
 * Serializable holder of session settings; every field is nullable, so an absent value stays null.
 */
package firebase.sessions.config

import kotlinx.serialization.Serializable

@Serializable
internal data class SessionConfigs(
    val sessionsEnabled: Boolean?,
    val sessionSamplingRate: Double?,
    val sessionTimeoutSeconds: Int?,
    val cacheDurationSeconds: Int?,
    val cacheUpdatedTimeSeconds: Long?
)
