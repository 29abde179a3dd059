/*
 * Wraps a LazyAction as a Runnable so it can be posted or scheduled. kind is stored, but run calls
 * action.invoke() whatever its value.
 */
package app.gallery;

public final class TaskRunnable implements Runnable {
   public final int kind;
   public final LazyAction action;

   public TaskRunnable(LazyAction action, int kind) {
      this.kind = kind;
      this.action = action;
   }

   @Override
   public final void run() {
      // Every kind, including unknown values, ends in the same action.invoke() call.
      switch(this.kind) {
      case 0:
         this.action.invoke();
         break;
      case 1:
         this.action.invoke();
         break;
      case 2:
         this.action.invoke();
         break;
      default:
         this.action.invoke();
      }

   }
}
