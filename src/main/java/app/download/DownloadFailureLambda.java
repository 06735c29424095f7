/*
 * Two-argument suspend lambda whose kind field picks one of two bodies, set by whichever
 * constructor built it; target and payload hold different types for each kind. invoke copies the
 * lambda onto the given continuation through create and runs that copy's invokeSuspend with Unit.
 * Each body first rethrows a failed result and then returns Unit.
 */
package app.download;

import android.content.Intent;
import android.widget.Toast;

import app.converters.CoroutineScope;
import app.reader.ReaderFragment;

import broadcast.LocalBroadcastManager;

import callbacks.BookCallback;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager;

import continuations.SuspendLambda;

import coroutines.Continuation;

import intrinsics.CoroutineSingletons;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Kind 0 broadcasts a download result intent; kind 1 either runs the callback or reports the ad token failure.
public final class DownloadFailureLambda extends SuspendLambda implements Function2 {
    /**
     * 0 from the DownloadManager constructor, 1 from the BookCallback constructor; create and both
     * switches branch on it, with 1 handled as the default.
     */
    public final int kind;
    public final Object payload;
    public final Object target;
    /**
     * Kind 0 reads it as whether to show the no-space message; kind 1 uses it to choose between
     * the callback and the error message.
     */
    public final boolean noSpaceLeft;

    public DownloadFailureLambda(final DownloadManager target, final Intent payload, final boolean noSpaceLeft, final Continuation continuation) {
        super(2, continuation);
        this.kind = 0;
        this.target = target;
        this.payload = payload;
        this.noSpaceLeft = noSpaceLeft;
    }

    public DownloadFailureLambda(final boolean noSpaceLeft, final BookCallback target, final ReaderFragment payload, final Continuation continuation) {
        super(2, continuation);
        this.kind = 1;
        this.noSpaceLeft = noSpaceLeft;
        this.target = target;
        this.payload = payload;
    }

    /**
     * The value argument is unused; the copy carries over target, payload and the flag, and only
     * the continuation changes.
     */
    @Override
    public final Continuation create(final Object value, final Continuation continuation) {
        switch (this.kind) {
            case 0: {
                return new DownloadFailureLambda((DownloadManager) this.target, (Intent) this.payload, this.noSpaceLeft, continuation);
            }
            default: {
                final BookCallback bookCallback = (BookCallback) this.target;
                final ReaderFragment readerFragment = (ReaderFragment) this.payload;
                return new DownloadFailureLambda(this.noSpaceLeft, bookCallback, readerFragment, continuation);
            }
        }
    }

    @Override
    public final Object invoke(final Object scope, final Object continuation) {
        switch (this.kind) {
            default: {
                // Both branches do the same thing; scope must be an app.converters.CoroutineScope,
                // or the cast throws.
                return ((DownloadFailureLambda)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            }
            case 0: {
                return ((DownloadFailureLambda)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        switch (this.kind) {
            default: {
                final CoroutineSingletons coroutine_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                // True invokes the callback; false shows failed_to_get_ad_token on the reader
                // fragment.
                if (this.noSpaceLeft) {
                    ((BookCallback) this.target).invoke();
                }
                else {
                    final ReaderFragment.Companion companion = ReaderFragment.COMPANION;
                    ((ReaderFragment) this.payload).showError(new Integer(R.string.failed_to_get_ad_token));
                }
                return Unit.INSTANCE;
            }
            case 0: {
                final CoroutineSingletons coroutine_SUSPENDED2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                final DownloadManager manager = (DownloadManager)this.target;
                // The manager service is the context for the local broadcast, which is sent
                // whether or not space ran out; the short toast follows only when noSpaceLeft is
                // true.
                LocalBroadcastManager.getInstance(manager).sendBroadcast((Intent)this.payload);
                if (this.noSpaceLeft) {
                    Toast.makeText(manager, R.string.no_space_left, 0).show();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
