package norterex;

/**
 * Answer to the question whether an existing Git-Flow configuration is changed or switched off.
 */
final class PromptListener implements DialogResultHandler {
    private final GitFlowConfigureAction owner;
    private final FileNode rootNode;
    private final BranchState state;

    PromptListener(GitFlowConfigureAction owner, FileNode rootNode, BranchState state) {
        this.owner = owner;
        this.rootNode = rootNode;
        this.state = state;
    }

    @Override
    public void handleOption(int option) {
        if (option == ConfirmDialog.OK) {
            owner.openConfigDialog(rootNode, state);
        }
        else if (option == ConfirmDialog.SECOND) {
            // Switching off removes the Git-Flow section from the repository's config.
            BranchState.write(rootNode, null);
        }
    }
}
