/*
 * Opens the Git-Flow configuration for the selected repository node. The action is enabled only
 * when a node is selected and that node is not restricted, unless BranchState.UNRESTRICTED is set.
 * perform hands the node to a PromptAction. showSwitchOffPrompt asks whether to change or switch
 * off an existing configuration and passes the answer to a PromptListener. openConfigDialog
 * collects the node's remote names, opens GitFlowConfigDialog with the current state and the
 * repository's branches, and passes the result to a ConfigListener.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GitFlowConfigureAction extends AbstractRepoAction {

  public GitFlowConfigureAction(RepoView view) {
    super(view);
  }

  @Override
  public boolean isEnabled(@NotNull ActionContext context) {
    FileNode uiModelNode = context.getFileNode();
    // A null node gives false, a restricted node gives false unless UNRESTRICTED is set, and any
    // other node gives true.
    return uiModelNode != null && !(uiModelNode.isRestricted() && !BranchState.UNRESTRICTED);
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    new PromptAction(this, context.getFileNode(), this.view).run();
  }

  void showSwitchOffPrompt(FileNode rootNode, BranchState state) {
    ConfirmDialog dialog = new ConfirmDialog("sgFlowConfigureChangeOrSwitchOff", "Configure Git-Flow", "Do you want to change or switch-off the Git-Flow configuration?",
                                             "Git-Flow is already configured for this repository. " +
                    "You may change the Git-Flow configuration or switch-off the Git-Flow features. In both cases, " +
                    "the file ~/.git/config will be modified accordingly.", "Change Configuration", "Switch-Off Git-Flow", true, false, this.view.getDialogParent());
    dialog.open(new PromptListener(this, rootNode, state));
  }

  final void openConfigDialog(FileNode rootNode, BranchState state) {
    List<RefName> remoteNames = new ArrayList<>();
    // The remotes come back untyped and are cast to ExcludedRef, whose names are wrapped as
    // RefName items for the dialog's combos.
    for (ExcludedRef remote : (List<ExcludedRef>) rootNode.getRemoteModel().getRemotes()) {
      remoteNames.add(new RefName(remote.getName()));
    }
    GitFlowConfigDialog dialog = new GitFlowConfigDialog(state, remoteNames, rootNode.getRepository().getBranches(), this.view.getUiContext(), this.view.getDialogParent());
    dialog.show(new ConfigListener(this, dialog, rootNode));
  }
}
