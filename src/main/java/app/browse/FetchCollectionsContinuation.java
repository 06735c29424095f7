package app.browse;

import ii.c_2;

/**
 * Resumption frame for fetchCollections; it carries the label and the last result between
 * suspensions.
 */
public final class FetchCollectionsContinuation extends c_2 {
   public Object tempValue;
   public Object result;
   public int label;
   public final ContentPagerViewModel owner;

   public FetchCollectionsContinuation(ContentPagerViewModel owner, c_2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit marks the frame as resumed; the low bits keep the suspension point.
      this.label |= -2147483648;
      return ContentPagerViewModel.fetchCollections(this.owner, this);
   }
}
