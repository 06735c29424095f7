/*
 * Suspends until the session's controller future completes; a ControllerFutureListener on the
 * direct executor receives the continuation and the session.
 */
package com.zenvivex.mirelia.infrastructure.player

import androidx.media3.session.MediaController
import com.google.common.util.concurrent.MoreExecutors
import kotlin.coroutines.suspendCoroutine

suspend fun awaitControllerFuture(session: PlayerMediaSession) =
    suspendCoroutine<MediaController> { cont ->
        session.controllerFuture.addListener(ControllerFutureListener(session, cont), MoreExecutors.directExecutor())
    }
