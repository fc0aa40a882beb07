package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * First step of configuring Git-Flow: an existing configuration may be changed or switched off,
 * otherwise the configuration dialog opens right away.
 */
final class PromptAction implements Runnable {
    private final GitFlowConfigureAction owner;
    @Nullable
    private final FileNode rootNode;
    private final RepoView view;

    PromptAction(@NotNull GitFlowConfigureAction owner, @Nullable FileNode rootNode, @NotNull RepoView view) {
        this.owner = owner;
        this.rootNode = rootNode;
        this.view = view;
    }

    @Override
    public void run() {
        if (rootNode == null || !AbstractRepoAction.canRun(rootNode, "Configure Git-Flow", view.getDialogParent())) {
            return;
        }
        final BranchState state = rootNode.getBranchState();
        // A repository without a Git-Flow configuration reads as the light defaults.
        if (state != BranchState.LIGHT_DEFAULTS) {
            owner.showSwitchOffPrompt(rootNode, state);
        }
        else {
            owner.openConfigDialog(rootNode, null);
        }
    }
}
