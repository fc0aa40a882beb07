/*
 * DelayTimer whose tick rechecks the IdleScheduler's tasks while holding the scheduler's monitor,
 * which processTasks relies on.
 */
package norterex;

class IdleTimer extends DelayTimer {
   final IdleScheduler owner;

   IdleTimer(IdleScheduler scheduler, boolean allowNegative) {
      super(allowNegative);
      this.owner = scheduler;
   }

   @Override
   protected void onTick() {
      synchronized(this.owner) {
         this.owner.processTasks();
      }
   }
}
