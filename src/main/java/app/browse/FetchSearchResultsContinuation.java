/*
 * Saved state for a suspended ContentPagerViewModel.fetchSearchResults call. When resumed, it
 * records the result and re-enters fetchSearchResults with itself.
 */
package app.browse;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchSearchResultsContinuation extends ContinuationImpl {
   public Object tempValue;
   public Object result;
   public int label;
   public final ContentPagerViewModel owner;

   public FetchSearchResultsContinuation(ContentPagerViewModel owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Only the top bit changes here; the lower bits still carry the step that was reached before
      // suspension.
      this.label |= -2147483648;
      return this.owner.fetchSearchResults(this);
   }
}
