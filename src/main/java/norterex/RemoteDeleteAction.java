/*
 * Deletes a remote after asking. The remote name is captured before the confirmation dialog opens.
 * Only the OK option schedules a background job, which calls removeRemote with that name and
 * reports ChangeKind.ALL for the change.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Delete Remote: removes the remote and its remote branches from the repository, after asking.
 */
public final class RemoteDeleteAction extends AbstractRepoAction {
    private final CredentialSettings urlSupport;

    public RemoteDeleteAction(@NotNull RepoView view, @NotNull CredentialSettings urlSupport) {
        super(view);
        this.urlSupport = urlSupport;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        // Unlike the copy action, enablement checks only the remote name; perform still returns
        // early when there is no file node.
        return RemoteSupport.selectName(context) != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        final String remote = RemoteSupport.selectName(context);
        if (node == null || remote == null) {
            return;
        }
        new ConfirmDialog("sgRemoteDeleteConfirm", RemoteTexts.getDeleteRemoteName(), "Do you want to delete the remote '" + remote + "'?",
                "The remote and its remote branches are removed from the repository.", "Delete", true, view.getDialogParent())
                .open(option -> {
                    // Any other option, including closing the dialog, leaves the remote as it is.
                    if (option == ConfirmDialog.OK) {
                        ActionWrapper.schedule(view, node, RemoteTexts.getDeleteRemoteName(), ChangeKind.ALL, (environment, listener, options) ->
                                environment.newRemoteCommand().removeRemote(remote, listener));
                    }
                });
    }
}
