package app.billing;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.coroutines.CoroutineContext;

/**
 * Receives coroutine exceptions in handleException and forwards each to Crashlytics; nothing is
 * rethrown.
 */
public final class CoroutineErrorLogger extends kotlin.coroutines.AbstractCoroutineContextElement implements kotlinx.coroutines.CoroutineExceptionHandler {

    public CoroutineErrorLogger(CoroutineContext.Key<?> key) {
        super(key);
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
    }
}
