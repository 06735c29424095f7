package app.login;

import android.os.CountDownTimer;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Type 0 updates the expiry label on every tick; any other type refreshes
 * on every tick and reports the expired code when finished.
 */
public final class RefreshCountDownTimer extends CountDownTimer {
   public final int type;
   public final LoginCodeFragment fragment;

   /**
    * Argument order differs from the superclass. millisInFuture and countDownInterval are passed
    * to super; type picks the behaviour.
    */
   public RefreshCountDownTimer(long millisInFuture, LoginCodeFragment fragment, long countDownInterval, int type) {
      super(millisInFuture, countDownInterval);
      this.type = type;
      this.fragment = fragment;
   }

   private final void doNothing() {
   }

   @Override
   public final void onFinish() {
      int type = this.type;
      // Only nonzero types report expiry; type 0 just stops ticking.
      if (type != 0) {
         this.fragment.resetToExpired();
      }

   }

   @Override
   public final void onTick(long millisUntilFinished) {
      int type = this.type;
      LoginCodeFragment fragment = this.fragment;
      if (type != 0) {
         LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(fragment);
         // Every tick launches a new fetchChallengeCoroutine2. Nothing here waits for or cancels an
         // earlier one; the coroutine itself reuses a poll still running.
         BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
               (coroutineScope, continuation) -> FetchChallengeCoroutine2Kt.fetchChallengeCoroutine2(fragment, continuation));
      } else {
         fragment.updateExpiryLabel(millisUntilFinished);
      }

   }
}
