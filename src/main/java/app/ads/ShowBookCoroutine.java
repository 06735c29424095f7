/*
 * A coroutine body that opens the player for its book on the currently held MainActivity, passing
 * true for both openPlayer flags.
 */
package app.ads;

import com.zenvivex.mirelia.MireliaApplication;
import com.zenvivex.mirelia.infrastructure.models.Book;
import com.zenvivex.mirelia.ui.MainActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ShowBookCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final Book book;

   public ShowBookCoroutine(Book book, Continuation continuation) {
      super(2, continuation);
      this.book = book;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new ShowBookCoroutine(this.book, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      // Builds a fresh instance for the given continuation and runs it at once, with Unit as the
      // start value.
      return ((ShowBookCoroutine) this.create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      MainActivity activity = MireliaApplication.ActivityHolder.getActivity();
      // If no activity is currently held, the book is not opened and the coroutine still completes
      // normally with Unit.
      if (activity != null) {
         activity.openPlayer(this.book, true, true);
      }

      return Unit.INSTANCE;
   }
}
