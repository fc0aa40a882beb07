/*
 * Offers a clean of the working tree when the action context has a file node, and opens the clean
 * dialog with an action built from this action, the dialog and that node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CleanDialogAction extends CleanContext {
   public CleanDialogAction(@NotNull RepoView repoView) {
      super(repoView);
   }

   @Override
   public boolean isEnabled(@NotNull ActionContext node) {
      return node.getFileNode() != null;
   }

   @Override
   public void perform(@NotNull ActionContext node) {
      FileNode console = node.getFileNode();
      // Checked again because perform can be reached without going through isEnabled.
      if (console == null) {
         return;
      }

      CleanWorkingTreeDialog dialog = new CleanWorkingTreeDialog(repoView.getPreferences(), repoView.getDialogParent());
      dialog.open(new CleanWorkingTreeAction(this, dialog, console));
   }
}
