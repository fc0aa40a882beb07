package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Remote Settings: changes the URL of the remote to the one the user enters.
 */
public final class RemoteSettingsAction extends AbstractRepoAction {
    public RemoteSettingsAction(@NotNull RepoView view) {
        super(view);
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
        final String current = RemoteCopyUrlAction.remoteUrl(node, remote);
        final CommitEditor.TextDialog dialog = new CommitEditor.TextDialog("Remote Settings", "Enter the URL of the remote.", current != null ? current : "", false, view.getDialogParent());
        dialog.open(option -> {
            if (option != AbstractDialog.OK) {
                return;
            }
            final String url = dialog.getText().trim();
            if (url.isEmpty() || url.equals(current)) {
                return;
            }
            ActionWrapper.schedule(view, node, "Remote Settings", ChangeKind.ALL, (environment, listener, options) ->
                    ActionWrapper.runGit(environment, listener, "remote", Arrays.asList("set-url", remote, url)));
        });
    }
}
