/*
 * Asks for a new name in a text dialog prefilled with the current one and, after OK, schedules a
 * rename of the selected remote as a background job.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Rename Remote: gives the remote the name the user enters.
 */
public final class RemoteRenameAction extends AbstractRepoAction {
    public RemoteRenameAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return RemoteSupport.selectName(context) != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        final String remote = RemoteSupport.selectName(context);
        if (node == null || remote == null) {
            return;
        }
        final CommitEditor.TextDialog dialog = new CommitEditor.TextDialog(RemoteTexts.getRenameRemoteName(), "Enter the new name of the remote.", remote, false, view.getDialogParent());
        dialog.open(option -> {
            if (option != AbstractDialog.OK) {
                return;
            }
            // Surrounding spaces are dropped, so " upstream " becomes upstream. An empty result or
            // the current name returns without scheduling anything.
            final String newName = dialog.getText().trim();
            if (newName.isEmpty() || newName.equals(remote)) {
                return;
            }
            // The rename runs through the remote command of the job's environment, reporting to
            // the job's listener.
            ActionWrapper.schedule(view, node, RemoteTexts.getRenameRemoteName(), ChangeKind.ALL, (environment, listener, options) ->
                    environment.newRemoteCommand().renameRemote(remote, newName, listener));
        });
    }
}
