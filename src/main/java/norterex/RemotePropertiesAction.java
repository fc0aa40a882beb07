package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Remote Properties: shows the name and URLs of the remote.
 */
public final class RemotePropertiesAction extends AbstractRepoAction {
    private final Object configReader;
    private final ConfigManager configManager;

    public RemotePropertiesAction(@NotNull RepoView view, @NotNull Object configReader, @NotNull ConfigManager configManager) {
        super(view);
        this.configReader = configReader;
        this.configManager = configManager;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        return node != null && node.getRemoteName() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null || node.getRemoteName() == null) {
            return;
        }
        final String remote = node.getRemoteName();
        final String url = RemoteCopyUrlAction.remoteUrl(node, remote);
        Dialogs.showInfo(null, "Remote Properties", "Remote '" + remote + "'",
                "URL: " + (url != null ? url : "(none)"), false, view.getDialogParent());
    }
}
