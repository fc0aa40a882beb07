/*
 * Toolbar action that empties a MemoryStatLogger's entries and redraws its view while holding the
 * entries lock, so logStat cannot add a line between the two steps.
 */
package norterex;

class ClearLogTask extends ActionBase {
   final MemoryStatLogger owner;

   ClearLogTask(MemoryStatLogger statsErrorChecker, String name) {
      super(name);
      this.owner = statsErrorChecker;
   }

   @Override
   protected void execute() {
      synchronized(this.owner.entries) {
         this.owner.entries.clear();
         this.owner.refreshView();
      }

   }
}
