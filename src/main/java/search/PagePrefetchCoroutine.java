/*
 * Coroutine body for BooksViewModel that passes one batch of four LoadBooksAction objects to
 * f0_2.s: indices 0 to 3 when sw is 0, or 4 to 7 for any other sw. invoke makes a fresh copy
 * through create, which records the receiver as scope, and runs that copy's invokeSuspend with
 * Unit. invokeSuspend rethrows a failed incoming result, then makes the four calls with the shared
 * scope, owner and key and returns the result of the last one.
 */
package search;

import app.converters.b0_2;
import app.converters.f0_2;

import gi.d_2;

import hi.a_2;

import ii.i_2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Launches four LoadBooksAction jobs in the given scope; sw selects the first or second set.
public final class PagePrefetchCoroutine extends i_2 implements Function2 {
    /**
     * Assigned only on copies made by create; the constructor leaves it null.
     */
    public Object scope;
    /**
     * 0 selects actions 0 to 3, any other value selects 4 to 7; copies from create carry 0 or 1,
     * so a value such as 5 becomes 1.
     */
    public final int sw;
    public final BooksViewModel owner;
    /**
     * Passed unchanged to every LoadBooksAction in the batch.
     */
    public final String key;

    @Override
    public final Object invoke(Object receiver, Object completion) {
        int sw = this.sw;
        b0_2 coroutineScope = (b0_2) receiver;
        d_2 continuation = (d_2) completion;
        switch (sw) {
            case 0:
                    // The call runs on a new instance, so this object's scope is never assigned by
                    // invoke.
                    PagePrefetchCoroutine coroutine0 = (PagePrefetchCoroutine) create(coroutineScope, continuation);
                    Unit unit = Unit.INSTANCE;
                    return coroutine0.invokeSuspend(unit);
            default:
                    PagePrefetchCoroutine coroutine = (PagePrefetchCoroutine) create(coroutineScope, continuation);
                    Unit unit1 = Unit.INSTANCE;
                    return coroutine.invokeSuspend(unit1);
        }
    }

    public PagePrefetchCoroutine(BooksViewModel owner, String key, d_2 completion, int sw) {
        super(2, completion);
        this.sw = sw;
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final d_2 create(Object value, d_2 completion) {
        switch (sw) {
            case 0:
                {
                    String key = this.key;
                    // The copy keeps owner and key and gets the new completion, so state is never
                    // shared between runs.
                    PagePrefetchCoroutine coroutine0 = new PagePrefetchCoroutine(owner, key, completion, 0);
                    coroutine0.scope = value;
                    return coroutine0;
                }
            default:
                {
                    String key = this.key;
                    PagePrefetchCoroutine coroutine = new PagePrefetchCoroutine(owner, key, completion, 1);
                    coroutine.scope = value;
                    return coroutine;
                }
        }
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        int sw = this.sw;
        BooksViewModel owner = this.owner;
        String key = this.key;
        switch (sw) {
            case 0:
                a_2 cs0 = a_2.COROUTINE_SUSPENDED;
                // Rethrows when $result holds a failure, so no action is passed on after an error.
                ResultKt.throwOnFailure($result);
                b0_2 pagePrefetchCoroutine = (b0_2) this.scope;
                // All four calls share the scope and the trailing null, null, 3 arguments; only
                // the action index differs.
                f0_2.s(pagePrefetchCoroutine, null, null, new LoadBooksAction(0, owner, key), 3);
                f0_2.s(pagePrefetchCoroutine, null, null, new LoadBooksAction(1, owner, key), 3);
                f0_2.s(pagePrefetchCoroutine, null, null, new LoadBooksAction(2, owner, key), 3);
                // The fourth call's return value becomes the coroutine's result; the first three
                // are discarded.
                return f0_2.s(pagePrefetchCoroutine, null, null, new LoadBooksAction(3, owner, key), 3);
            default:
                    a_2 cs = a_2.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure($result);
                    b0_2 pagePrefetchCoroutine1 = (b0_2) this.scope;
                    // Same pattern as the first batch, shifted to indices 4 to 7.
                    f0_2.s(pagePrefetchCoroutine1, null, null, new LoadBooksAction(4, owner, key), 3);
                    f0_2.s(pagePrefetchCoroutine1, null, null, new LoadBooksAction(5, owner, key), 3);
                    f0_2.s(pagePrefetchCoroutine1, null, null, new LoadBooksAction(6, owner, key), 3);
                    return f0_2.s(pagePrefetchCoroutine1, null, null, new LoadBooksAction(7, owner, key), 3);
        }
    }
}
