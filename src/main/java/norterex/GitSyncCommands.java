package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the push and pull of a sync with the git executable of the repository's environment. A
 * push that git rejects because the remote branch has commits the local one lacks pulls them and
 * pushes again.
 */
public final class GitSyncCommands implements CommandCache {

    @Override
    public void sync(@NotNull RepositoryClientEnvironment environment, @NotNull FileNode root, @NotNull SyncTarget target,
                     boolean pushFirst, boolean pullAfter, @NotNull ProgressMonitor monitor, @NotNull DialogParent owner)
            throws OperationFailedException {
        final String remote = target.getBranch().getRemoteName();
        final String localBranch = target.getLocalBranch().getShortName();
        final String remoteBranch = getRemoteBranch(target, remote, localBranch);
        final CommandListener listener = CommandListener.SILENT;
        // The pull merges or rebases as the repository's configuration says, merging by default.
        final String mode = GitConfig.open(root.getPath(), root.getRegistry())
                                     .getPullModeOrDefault(target.getLocalBranch(), target.getRemoteRef()) == PullMode.REBASE
                            ? "--rebase" : "--no-rebase";
        if (!pushFirst) {
            pull(environment, listener, mode, remote, remoteBranch);
            if (!monitor.isCancelled()) {
                push(environment, listener, remote, localBranch, remoteBranch);
            }
            return;
        }

        try {
            push(environment, listener, remote, localBranch, remoteBranch);
        } catch (OperationFailedException ex) {
            if (!isRejected(ex)) {
                throw ex;
            }
            // The remote branch has moved on: its commits are pulled first, then the push is
            // repeated.
            pull(environment, listener, mode, remote, remoteBranch);
            if (!monitor.isCancelled()) {
                push(environment, listener, remote, localBranch, remoteBranch);
            }
            return;
        }
        if (pullAfter && !monitor.isCancelled()) {
            pull(environment, listener, mode, remote, remoteBranch);
        }
    }

    /**
     * The branch of the remote the local branch is synced with: the tracked one, else the one of
     * the same name.
     */
    @NotNull
    private static String getRemoteBranch(@NotNull SyncTarget target, @NotNull String remote, @NotNull String localBranch) {
        final GitRef remoteRef = target.getRemoteRef();
        if (remoteRef == null) {
            return localBranch;
        }
        final String name = remoteRef.getNameWithoutRemote();
        return name.startsWith(remote + "/") ? name.substring(remote.length() + 1) : name;
    }

    private static void push(@NotNull RepositoryClientEnvironment environment, @NotNull CommandListener listener,
                             @NotNull String remote, @NotNull String localBranch, @NotNull String remoteBranch)
            throws OperationFailedException {
        ActionWrapper.runGit(environment, listener, "push",
                Arrays.asList(remote, "refs/heads/" + localBranch + ":refs/heads/" + remoteBranch));
    }

    private static void pull(@NotNull RepositoryClientEnvironment environment, @NotNull CommandListener listener,
                             @NotNull String mode, @NotNull String remote, @NotNull String remoteBranch) throws OperationFailedException {
        ActionWrapper.runGit(environment, listener, "pull", Arrays.asList(mode, remote, remoteBranch));
    }

    /**
     * Whether git refused the push because the remote branch is not an ancestor of the local one.
     */
    private static boolean isRejected(@NotNull OperationFailedException ex) {
        final String details = ex.getDetails();
        return details != null && (details.contains("[rejected]") || details.contains("non-fast-forward")
                || details.contains("fetch first"));
    }
}
