package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Combo that shows branches by their name without the remote, matching the sort order.
 */
class BranchCombo3 extends ComboBase {
   BranchCombo3(String label, Composite parent) {
      super(label, parent);
   }

   @NotNull
   protected String toLabel(@NotNull RefName3 branch) {
      String label = branch.getNameWithoutRemote();
      return label;
   }

   @Override
   protected @NotNull String getLabel(@NotNull Object branch) {
      return toLabel((RefName3)branch);
   }
}
