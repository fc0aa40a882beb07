/*
 * Looks up the selected remote's configuration and opens the properties dialog on its URLs. After
 * OK, it schedules a job that applies only what changed: the URL from the dialog's new name, a new
 * push URL, or removal of the push URL.
 */
package norterex;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remote Properties: edits the fetch URL and, where the remote has one, the push URL of the
 * selected remote in the remote properties dialog.
 */
public final class RemotePropertiesAction extends AbstractRepoAction {
    @NotNull
    private final RepositoryGrouping repositories;

    public RemotePropertiesAction(@NotNull RepoView view, @NotNull RepositoryGrouping repositories) {
        super(view);
        this.repositories = repositories;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        // The action is enabled only when the selected name matches a configured remote.
        return findRemote(context) != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        final ExcludedRef remote = findRemote(context);
        if (node == null || remote == null) {
            return;
        }
        final String name = remote.getName();
        final RemoteUri pushUrl = remote.getPushUrl();
        final RemotePropertiesDialog dialog = new RemotePropertiesDialog(remote.getUrl(), pushUrl, false, node.getPath(),
                repositories, view.getDialogParent());
        dialog.open(option -> {
            if (option != AbstractDialog.OK) {
                return;
            }
            // URLs are compared as strings, so an unchanged push URL yields equal strings and
            // needs no command.
            final String oldPushUrl = pushUrl != null ? pushUrl.toUrlString(true) : null;
            final String newPushUrl = dialog.getNewPushUrl();
            // With nothing changed, no job is scheduled at all.
            if (!dialog.isNameChanged() && Objects.equals(oldPushUrl, newPushUrl)) {
                return;
            }
            ActionWrapper.schedule(view, node, RemoteTexts.getPropertiesLabel(), ChangeKind.ALL, (environment, listener, options) -> {
                final RemoteCommand command = environment.newRemoteCommand();
                if (dialog.isNameChanged()) {
                    // The dialog's new name text is parsed as a URI and set as the remote's URL
                    // with the push flag false.
                    command.setRemoteUrl(name, RemoteUri.parse(dialog.getNewName()), false, listener);
                }
                if (newPushUrl != null && !newPushUrl.equals(oldPushUrl)) {
                    command.setRemoteUrl(name, RemoteUri.parse(newPushUrl), true, listener);
                } else if (newPushUrl == null && oldPushUrl != null) {
                    ActionWrapper.runGit(environment, listener, "remote", Arrays.asList("set-url", "--delete", "--push", name, oldPushUrl));
                }
            });
        });
    }

    @Nullable
    private static ExcludedRef findRemote(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        final String name = RemoteSupport.selectName(context);
        if (node != null && name != null) {
            // Names are matched exactly, and the first remote with that name is returned.
            for (ExcludedRef remote : (List<ExcludedRef>) node.getRemoteConfig().getRemotes()) {
                if (remote.getName().equals(name)) {
                    return remote;
                }
            }
        }
        return null;
    }
}
