package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * Combo that shows branches by their name without the remote, matching the sort order.
 */
class ShortBranchNameCombo extends ComboBase {
   // Set: items are shown by their full ref name.
   private final boolean fullNames;

   ShortBranchNameCombo(String label, Composite parent) {
      this(label, parent, false);
   }

   ShortBranchNameCombo(String label, Composite parent, boolean fullNames) {
      super(label, parent);
      this.fullNames = fullNames;
   }

   /**
    * Shows the refs and selects the given one (the first when it is null or not among them).
    */
   public void load(@NotNull Collection<?> refs, @Nullable GitRef selectedRef) {
      setItems(refs);
      select(selectedRef);
   }

   @Nullable
   public GitRef getSelectedRef() {
      return (GitRef)getSelectedItem();
   }

   public void addToFocusGroup(@NotNull TabOrderGroup focusGroup) {
      setFocusGroup(focusGroup);
   }

   @NotNull
   protected String toLabel(@NotNull GitRef branch) {
      return fullNames ? branch.getName() : branch.getNameWithoutRemote();
   }

   @Override
   protected @NotNull String getLabel(@NotNull Object branch) {
      return toLabel((GitRef)branch);
   }
}
