package app.login;

import android.os.CountDownTimer;

import app.converters.o0_2;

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
         LoginCodeFragment.onCodeExpired(this.fragment);
      }

   }

   @Override
   public final void onTick(long millisUntilFinished) {
      int type = this.type;
      LoginCodeFragment fragment = this.fragment;
      if (type != 0) {
         LoginCodeFragment.Companion companion = LoginCodeFragment.Companion;
         androidx.lifecycle.v_2 scope = com.google.android.play.core.integrity.q_2.f(fragment);
         ij.g_2 dispatcher = o0_2.a;
         // Every tick builds a new FetchChallengeCoroutine2 and hands it on. Nothing here waits
         // for or cancels an earlier one.
         FetchChallengeCoroutine2 coroutine = new FetchChallengeCoroutine2(fragment, null);
         aj.f0_2.s(scope, ij.f_2.d, null, coroutine, 2);
      } else {
         LoginCodeFragment.Companion companion = LoginCodeFragment.Companion;
         fragment.updateExpiryLabel(millisUntilFinished);
      }

   }
}
