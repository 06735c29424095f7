package app.ads;

import suspending.ContinuationImpl;

// Saved state of a suspended AdsController.loadAds call.
public final class AdLoadContinuation extends ContinuationImpl {
   public AdsController savedController;
   public AdLoader loader;
   public Object result;
   public int label;
   public final AdsController controller;

   public AdLoadContinuation(AdsController controller, ContinuationImpl completion) {
      super(completion);
      this.controller = controller;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Marks the call as resumed so the suspend function continues from its label.
      label |= 0x80000000;
      // Resumes the static loadAds with this object; savedController and loader carry its state
      // across the suspension.
      return AdsController.loadAds(controller, this);
   }
}
