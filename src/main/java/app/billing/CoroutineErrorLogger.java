package app.billing;

import kotlin.coroutines.CoroutineContext;

/**
 * Receives coroutine exceptions in handleException and forwards each to qb.d_2.a().b; nothing is
 * rethrown.
 */
public final class CoroutineErrorLogger extends kotlin.coroutines.a_2 implements aj.a0_2 {

    public CoroutineErrorLogger(kotlin.coroutines.f_2 key) {
        super(key);
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable exception) {
        qb.d_2.a().b(exception);
    }
}
