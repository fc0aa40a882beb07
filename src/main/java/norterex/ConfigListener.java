package norterex;

/**
 * Applies the Git-Flow configuration once the configuration dialog is closed with OK.
 */
final class ConfigListener implements DialogResultHandler {
    private final GitFlowConfigureAction owner;
    private final GitFlowConfigDialog dialog;
    private final FileNode rootNode;

    ConfigListener(GitFlowConfigureAction owner, GitFlowConfigDialog dialog, FileNode rootNode) {
        this.owner = owner;
        this.dialog = dialog;
        this.rootNode = rootNode;
    }

    @Override
    public void handleOption(int option) {
        if (option < 0) {
            return;
        }
        final BranchState config = dialog.getConfig();
        // Written as a repository step, so that the repository is read again with the new
        // configuration.
        ActionWrapper.schedule(owner.view, rootNode, "Configure Git-Flow", ChangeKind.ALL,
                (environment, listener, options) -> BranchState.write(rootNode, config));
    }
}
