/*
 * One coroutine body whose mode field chooses between two jobs on a shared AdsController and
 * MainActivity. Mode 0 shows controller.appOpen on the activity. Any other mode checks how long
 * ago controller.appOpenTimestamp was and, if enough time has passed, launches a fresh mode-0
 * instance on controller.scope. The create and invoke methods copy the mode, so a restarted
 * coroutine keeps the same job.
 */
package app.ads;

import app.converters.Coroutines;
import com.zenvivex.mirelia.ui.MainActivity;
import continuations.Continuation;
import suspending.SuspendLambda;
import java.util.concurrent.TimeUnit;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class AdRefreshCoroutine extends SuspendLambda implements Function2 {
   public final int mode;
   public final AdsController controller;
   public final MainActivity activity;

   public AdRefreshCoroutine(AdsController controller, MainActivity activity, Continuation continuation, int mode) {
      super(2, continuation);
      this.mode = mode;
      this.controller = controller;
      this.activity = activity;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      // Each new instance keeps this instance's mode, so create never turns one job into the
      // other.
      switch (this.mode) {
      case 0:
         return new AdRefreshCoroutine(this.controller, this.activity, continuation, 0);
      default:
         return new AdRefreshCoroutine(this.controller, this.activity, continuation, 1);
      }
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      switch (this.mode) {
      case 0:
         return ((AdRefreshCoroutine) this.create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
      default:
         return ((AdRefreshCoroutine) this.create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
      }
   }

   @Override
   public final Object invokeSuspend(Object result) {
      switch (this.mode) {
      case 0:
         ResultKt.throwOnFailure(result);
         this.controller.appOpen.show(this.activity);
         return Unit.INSTANCE;
      default:
         ResultKt.throwOnFailure(result);
         // Shows the app-open ad again only once 30 minutes have passed.
         if (System.currentTimeMillis() - this.controller.appOpenTimestamp >= TimeUnit.MINUTES.toMillis(30L)) {
            // The show runs as its own launch on the controller's scope instead of inline in this
            // body.
            Coroutines.launch(this.controller.scope, null, null, new AdRefreshCoroutine(this.controller, this.activity, null, 0), 3);
         }
         return Unit.INSTANCE;
      }
   }
}
