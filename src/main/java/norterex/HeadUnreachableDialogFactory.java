/*
 * Builds the confirmation dialog that SubmoduleResetAction runs before resetting a submodule whose
 * HEAD commit is not reachable from any ref; the action's callbacks parent the dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class HeadUnreachableDialogFactory extends AuthTask {
/**
 * The action is read only for its callbacks, and only when the dialog is created.
 */
final SubmoduleResetAction action;

  HeadUnreachableDialogFactory(SubmoduleResetAction action) {
    this.action = action;
  }

  @Override
  @NotNull
  protected Dialog createDialog() {
    return new ConfirmDialog("sgSubmoduleResetHeadNotAccessibleAnymore", 
            SubmoduleTexts.getResetSubmoduleName(), "Do you want to reset even the HEAD commit won\'t be accessible anymore?",
             "The submodule HEAD is not reachable from any ref. After resetting, it will be hard to access this commit.", "Reset", true, action.callbacks);
  }
}
