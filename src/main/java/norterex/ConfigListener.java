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
        BranchState.write(rootNode, dialog.getConfig());
    }
}
