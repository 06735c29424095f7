/*
 * Supplies session settings from the app's manifest metadata, which is read once when the object
 * is built. Each getter checks its key and returns null when it is absent, so callers can tell an
 * unset value from a set one. refresh does nothing, since the metadata stays fixed while the app
 * runs.
 */
package firebase.sessions.config

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import app.util3.SessionTimeout
import app.util3.TimeoutUnit
import timing.TimeoutConversions

internal class MetadataSessionConfigs(appContext: Context) : EmitAllContinuation {

    /**
     * With no metadata block, an empty bundle keeps the getters working and makes every one of
     * them return null.
     */
    private val metaData =
        appContext.packageManager.getApplicationInfo(
            appContext.packageName,
            PackageManager.GET_META_DATA
        )
            .metaData ?: Bundle.EMPTY

    // Each value is null when its key is missing from the manifest metadata
    override val sessionsEnabled: Boolean?
        get() =
            if (metaData.containsKey(SESSIONS_ENABLED_MANIFEST_KEY)) {
                metaData.getBoolean(SESSIONS_ENABLED_MANIFEST_KEY)
            } else {
                null
            }

    override val sessionSamplingRate: Double?
        get() =
            if (metaData.containsKey(SESSIONS_SAMPLING_RATE_MANIFEST)) {
                metaData.getDouble(SESSIONS_SAMPLING_RATE_MANIFEST)
            } else {
                null
            }

    override val sessionRestartTimeout: SessionTimeout?
        get() =
            when {
                // The stored int is taken as seconds, converted with TimeoutUnit.SECONDS and
                // wrapped in SessionTimeout.
                metaData.containsKey(SESSIONS_RESTART_TIMEOUT_SECONDS_MANIFEST_KEY) -> {
                    val sessionRestartTimeout =
                        metaData.getInt(SESSIONS_RESTART_TIMEOUT_SECONDS_MANIFEST_KEY)
                    SessionTimeout(TimeoutConversions.toTimeout(sessionRestartTimeout, TimeoutUnit.SECONDS))
                }
                else -> {
                    null
                }
            }

    /**
     * A no-op, because manifest values cannot change while the app runs and there is nothing to
     * reload.
     */
    override suspend fun refresh() {}

    companion object {
        private const val SESSIONS_ENABLED_MANIFEST_KEY = "firebase_sessions_enabled"
        private const val SESSIONS_SAMPLING_RATE_MANIFEST = "firebase_sessions_sampling_rate"
        private const val SESSIONS_RESTART_TIMEOUT_SECONDS_MANIFEST_KEY =
            "firebase_sessions_sessions_restart_timeout"
    }
}
