/*
 * Coroutine body that paints a 1080 by 1920 ARGB bitmap with color -1 (all bits set, opaque white)
 * and passes it, with the context and the name background-<book id>.png, to the static h_2.h. It
 * returns that call's result, or null if the call threw. create copies the captured context, book
 * and imageStore into a new instance with the given completion and stores its first argument in
 * value; invoke runs that copy's invokeSuspend with Unit.
 */
package app.billing;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenvivex.mirelia.infrastructure.models.Book;
import com.google.android.gms.common.internal.h_2;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BackgroundImageSaver extends ii.i_2 implements Function2 {

    public final Context context;
    public final h_2 imageStore;
    public final Book book;
    /**
     * Written by create from its first argument before invokeSuspend runs.
     */
    public Object value;

    public BackgroundImageSaver(h_2 billingInfo,
                                Context context, Book book,
                                gi.d_2 completion) {
        super(2, completion);
        this.imageStore = billingInfo;
        this.context = context;
        this.book = book;
    }

    @Override
    @NotNull
    public final gi.d_2 create(@Nullable Object obj,
                               @NotNull gi.d_2 completion) {
        BackgroundImageSaver backgroundImageSaver = new BackgroundImageSaver(this.imageStore,
                this.context, this.book, completion);
        backgroundImageSaver.value = obj;
        return backgroundImageSaver;
    }

    @Override
    @Nullable
    public final Object invoke(@Nullable Object obj, @Nullable Object obj2) {
        return ((BackgroundImageSaver) create(obj, (gi.d_2) obj2)).invokeSuspend(Unit.a);
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object result) {
        Object obj = null;
        hi.a_2 suspended = hi.a_2.COROUTINE_SUSPENDED;
        kotlin.b_2.b(result);
        aj.b0_2 scope = (aj.b0_2) value;
        // ARGB_8888 takes 4 bytes per pixel, so this bitmap needs 1080 * 1920 * 4 = 8,294,400
        // bytes.
        Bitmap createBitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        createBitmap.eraseColor(-1);
        Context context = this.context;
        Book book = this.book;
        try {
            Result.a_2 companion = Result.Companion;
            // Any Throwable from the file name or h_2.h is caught and wrapped as a failed Result
            // instead of propagating.
            obj = Result.constructor_impl(h_2.h(context, createBitmap,
                    "background-" + book.getId() + ".png"));
        } catch (Throwable th) {
            Result.a_2 companion2 = Result.Companion;
            obj = Result.constructor_impl(kotlin.b_2.a(th));
        }
        // A failure collapses to null, so a caller gets no exception and no cause, only a null
        // result.
        if (Result.isFailure_impl(obj)) {
            obj = null;
        }
        return obj;
    }
}
