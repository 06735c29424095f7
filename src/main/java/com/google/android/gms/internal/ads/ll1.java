/*
 * Holds a Task that f clears; g describes it by the task's toString, or returns an empty string
 * when none is held.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.tasks.Task;

public final class ll1 extends dy1 {
   public Task i;

   @Override
   public final void f() {
      this.i = null;
   }

   @Override
   public final String g() {
      Task task = this.i;
      if (task == null) {
         return "";
      } else {
         String text = task.toString();
         return text;
      }
   }
}
