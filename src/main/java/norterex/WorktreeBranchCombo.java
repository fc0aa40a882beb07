/*
 * Branch combo of the add-worktree dialog that shows each ref by its name without the remote part.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class WorktreeBranchCombo extends ComboBase
{
   final AddWorktreeDialog dialog;

   WorktreeBranchCombo( AddWorktreeDialog p_addWorktreeDialog, String p_title1, Composite p_composite2 )
   {
      super(p_title1,p_composite2);
      dialog = p_addWorktreeDialog;
   }

   @NotNull
   protected String getBranchName( @NotNull RefName p_refName )
   {
      return p_refName.getNameWithoutRemote();
   }

   /**
    * Casts every item to RefName, so the combo must hold only refs.
    */
   @Override
   @NotNull
   protected String getBranchName( @NotNull Object p_object )
   {
      return getBranchName( (RefName) p_object );
   }
}
