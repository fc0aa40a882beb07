/*
 * Builds the branch view's context menu: when a repository root is selected, a list is given and
 * the registrar holds a selection, that selection adds its items for the root, the action set is
 * finished, and a debug setting can append an action that flips hosting-provider integration.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchPopupActions extends PopupActionProvider {
    final LogWindowSelectionModel selection;
    final ActionRegistrar panel;

    BranchPopupActions(ActionRegistrar actionRegistrar, boolean z, boolean z2, LogWindowSelectionModel commit2, ToolConfig toolConfig, RepoView repoView, listener listener, LogWindowSelectionModel commit22) {
        super(z, z2, commit2, toolConfig, repoView, listener);
        this.panel = actionRegistrar;
        this.selection = commit22;
    }

    @Override
    protected void addMenuItems(@Nullable List list, @NotNull ActionSet actionSet) {
        RepoRoot repoRoot = this.selection.getRootNode(false);
        // Any missing input returns before anything is added, so finish() is not called in that
        // case either.
        if (repoRoot == null || list == null || this.panel.selection == null) {
            return;
        }
        this.panel.selection.addItems(RepoRootKeys.of(repoRoot), list, actionSet, this.panel.actionMap);
        actionSet.finish();
        if (Settings.getBoolean("debug.showToggleHostingProviderIntegrationInBranchesView", false)) {
            actionSet.add(new ToggleHostingIntegrationAction(this, "Toggle Hosting Provider Integration"));
        }
    }
}
