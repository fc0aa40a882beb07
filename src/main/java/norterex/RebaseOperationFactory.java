package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the operations of an interactive rebase of a repository's branch: the full interactive
 * rebase from a commit on, and the edit of one commit (modify or split).
 */
public final class RebaseOperationFactory {

    private RebaseOperationFactory() {
    }

    /**
     * Rebases the commits after the commit interactively; the user arranges them in the todo
     * dialog.
     *
     * @param context the window whose dialogs the rebase shows
     * @param options the options the rebase dialog starts with
     */
    @NotNull
    public static Operation create(@NotNull FileNode node, @NotNull CommitId commit, @NotNull RepoView view, @NotNull ConfigManager config,
                                   @NotNull RepoContext context, @NotNull RebaseOptions options) {
        return new RepositoryJob(node) {
            @Nullable
            @Override
            protected Result execute(@NotNull DataSource dataSource, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                                     @NotNull ChangeNotifier listener, @NotNull ProgressDisplay commitOptions,
                                     @NotNull ProgressMonitor monitor) throws OperationFailedException {
                final InteractiveRebase session = InteractiveRebase.createSession(environment, config, options, output,
                                                                                  context.getDialogParent());
                try {
                    session.execute(new CommitIdView(commit), null, commitOptions, output.getMode(), environment);
                }
                catch (OperationFailedException e) {
                    // git fails the rebase when the user cancels the todo list: that is no error
                    if (!session.isAborted()) {
                        throw e;
                    }
                }
                finally {
                    session.unregister();
                    listener.fire(dataSource);
                }
                return null;
            }
        };
    }

    /**
     * Stops the rebase at the commit, so it can be modified, or split into several commits.
     *
     * @param firstCommit whether the commit is split, its changes being committed anew in parts
     * @param context     the window whose dialogs the rebase shows
     */
    @NotNull
    public static Operation createModifySplit(@NotNull FileNode node, @NotNull CommitId commit, boolean firstCommit, @NotNull RepoView view,
                                              @NotNull RepoContext context) {
        return new RepositoryJob(node) {
            @Nullable
            @Override
            protected Result execute(@NotNull DataSource dataSource, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                                     @NotNull ChangeNotifier listener, @NotNull ProgressDisplay commitOptions,
                                     @NotNull ProgressMonitor monitor) throws OperationFailedException {
                // The rebase starts at the commit's parent, so the commit is the first one it stops at.
                final List<CommitId> parents = environment.getRepositoryHandle().getCommit(commit).getParents();
                if (parents.isEmpty()) {
                    throw new OperationFailedException("The first commit of the repository cannot be modified by a rebase.");
                }
                final InteractiveRebase session = InteractiveRebase.createForCommit(commit, environment, output);
                try {
                    session.execute(new CommitIdView(parents.get(0)), null, commitOptions, output.getMode(), environment);
                    // A split undoes the commit the rebase stopped at, leaving its changes staged for the parts.
                    if (firstCommit) {
                        environment.newResetCommand().resetSoft(output.getMode());
                    }
                }
                finally {
                    session.unregister();
                    listener.fire(dataSource);
                }
                return null;
            }
        };
    }
}
