package app.ads;

import java.io.File;

import suspending.ContinuationImpl;

// Saved state of a suspended AdsController.uploadCachedRecords call.
public final class AdsCoroutineContinuation extends ContinuationImpl {
   public AdsController savedController;
   public File[] files;
   public File file;
   public int fileIndex;
   public int fileCount;
   public Object result;
   public int label;
   public final AdsController controller;

   public AdsCoroutineContinuation(AdsController controller, ContinuationImpl completion) {
      super(completion);
      this.controller = controller;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Marks the call as resumed so the suspend function continues from its label.
      label |= 0x80000000;
      // Re-enters uploadCachedRecords with this object, so it resumes at label with the saved
      // files array, index and count.
      return controller.uploadCachedRecords(this);
   }
}
