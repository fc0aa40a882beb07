/*
 * ThrottleBase whose flush redraws a MemoryStatLogger's view while holding its entries lock, the
 * same lock logStat takes.
 */
package norterex;

class LogFlushThrottle extends ThrottleBase {
   final MemoryStatLogger owner;

   LogFlushThrottle(MemoryStatLogger keyDefinitions, int minDelay, boolean cyclic, ViewBase enqueueAction) {
      super(minDelay, cyclic, enqueueAction);
      this.owner = keyDefinitions;
   }

   @Override
   protected void flush() {
      synchronized(this.owner.entries) {
         this.owner.refreshView();
      }
   }
}
