/*
 * Coroutine body that calls either loadContent or refreshContent on a ProfileFragment and finishes
 * in one step without suspending. type 0 selects loadContent and any other value selects
 * refreshContent; create copies the choice into each new instance, folding any non-zero type to 1.
 */
package app.login;

import app.converters.CoroutineScope;

import gi.Continuation;

import hi.CoroutineSingletons;

import ii.SuspendLambda;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class MyBooksLoadCoroutine extends SuspendLambda implements Function2 {
   public final int type;
   public final ProfileFragment fragment;

   public MyBooksLoadCoroutine(ProfileFragment fragment, Continuation continuation, int type) {
      super(2, continuation);
      this.type = type;
      this.fragment = fragment;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      switch(this.type) {
      case 0:
         return new MyBooksLoadCoroutine(this.fragment, continuation, 0);
      default:
         return new MyBooksLoadCoroutine(this.fragment, continuation, 1);
      }
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      // Each invocation builds a fresh instance bound to the given continuation and runs it at
      // once, with Unit as the resumed value.
      return ((MyBooksLoadCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended;
      switch(this.type) {
      case 0:
         suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
         // Rethrows if the coroutine was resumed with a failure, before the fragment is touched.
         ResultKt.throwOnFailure(result);
         ProfileFragment loadingFragment = this.fragment;
         loadingFragment.loadContent();
         return Unit.INSTANCE;
      default:
         suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
         ResultKt.throwOnFailure(result);
         ProfileFragment refreshingFragment = this.fragment;
         refreshingFragment.refreshContent();
         return Unit.INSTANCE;
      }
   }
}
