/*
 * Copies a remote's URL to the clipboard. isEnabled requires a file node and a selected remote
 * name, and perform checks both again. It then reads remote.<name>.url from the repository's Git
 * config through JGit. If the config cannot be read or the remote has no URL, it shows a warning
 * instead of copying.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copy URL: copies the URL of the selected remote to the clipboard.
 */
public final class RemoteCopyUrlAction extends AbstractRepoAction {
    public RemoteCopyUrlAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return context.getFileNode() != null && RemoteSupport.selectName(context) != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        final String remote = RemoteSupport.selectName(context);
        // The guard lets perform return quietly even when it is called without isEnabled having
        // passed.
        if (node == null || remote == null) {
            return;
        }
        final String url;
        try {
            url = remoteUrl(node, remote);
        } catch (UncheckedIOException e) {
            Dialogs.showWarning(null, "Copy URL", "The repository config could not be read: " + e.getCause().getMessage(), null, false, view.getDialogParent());
            return;
        }
        if (url == null) {
            Dialogs.showWarning(null, "Copy URL", "The remote '" + remote + "' has no URL.", null, false, view.getDialogParent());
            return;
        }
        CopyActions.copy(context.getDisplay(), url);
    }

    /**
     * The fetch URL of the remote from the repository config; null without one.
     */
    @Nullable
    static String remoteUrl(@NotNull FileNode node, @NotNull String remote) {
        // findGitDir searches upward from the node's path for the Git directory, and
        // try-with-resources closes the repository after the single read.
        try (Repository repository = new FileRepositoryBuilder()
                .findGitDir(node.getPath().toFile()).build()) {
            // When the key is missing, JGit returns null, which perform reports as a remote
            // without a URL.
            return repository.getConfig().getString("remote", remote, "url");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
