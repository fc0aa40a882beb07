/*
 * Column type named "State" that formats and sorts log files. Working tree entries are shown with
 * their short state text and anything else as "?". Sorting defers to WorkingTreeStateColumn only
 * when both values are working tree entries; every other pair compares as equal.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class StateType extends BaseType {
   public StateType() {
      super("State");
   }

   public String formatState(@NotNull LogFile node) {
      return node instanceof WorkingTreeEntry ? StateColumn.getShortStateText((WorkingTreeEntry)node) : "?";
   }

   public int compareStates(@NotNull LogFile node1, @NotNull LogFile node2, boolean ascending) {
      return node1 instanceof WorkingTreeEntry && node2 instanceof WorkingTreeEntry ? WorkingTreeStateColumn.compareWorkingState((WorkingTreeEntry)node1, (WorkingTreeEntry)node2, ascending) : 0;
   }

   @Override
   protected boolean allowsNull() {
      return false;
   }

   @Override
   public String formatObject(@NotNull Object value) {
      // A value that is not a LogFile makes this cast throw ClassCastException.
      return this.formatState((LogFile)value);
   }

   @Override
   public int compareObjects(@NotNull Object value1, @NotNull Object value2, boolean ascending) {
      return this.compareStates((LogFile)value1, (LogFile)value2, ascending);
   }
}
