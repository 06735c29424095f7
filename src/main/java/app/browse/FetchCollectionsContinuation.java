/*
 * Saved state for a suspended ContentPagerViewModel.fetchCollections call. When resumed, it
 * records the result and re-enters fetchCollections with itself.
 */
package app.browse;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchCollectionsContinuation extends ContinuationImpl {
   public Object tempValue;
   public Object result;
   public int label;
   public final ContentPagerViewModel owner;

   public FetchCollectionsContinuation(ContentPagerViewModel owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting just the sign bit keeps the stored step number in the remaining bits of the same
      // int.
      this.label |= -2147483648;
      return this.owner.fetchCollections(this);
   }
}
