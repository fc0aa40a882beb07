package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Steps shared by the merge commands.
 */
public final class MergeHelper {
    private MergeHelper() {
    }

    /**
     * Runs one step of a merge. A failure of the step is shown under the operation's title when a
     * dialog parent is given, and logged otherwise.
     */
    public static void run(@NotNull String title, @Nullable Object target, @Nullable Object ui, @NotNull Runnable step) {
        try {
            step.run();
        } catch (WrappedException e) {
            if (ui instanceof DialogParent) {
                Dialogs.showError("sgMergeFailed", title, title + " failed.", e.getMessage(), false, (DialogParent) ui);
            } else {
                Loggers.get("norterex.merge").warn(title + " failed for " + target, e);
            }
        }
    }

    /**
     * The revision a selected commit is merged as.
     */
    @NotNull
    public static GitRevision getRevision(@NotNull SelectedCommit target) {
        return new CommitIdView(Assertions.notNull(target.getCommitId()));
    }

    /**
     * How merging the target into HEAD works out: nothing to do when the target is already
     * contained in HEAD, a fast-forward when HEAD is contained in the target or does not exist yet,
     * and a real merge otherwise.
     */
    @NotNull
    public static MergeKind classify(@NotNull CommitId target, @NotNull RootedRepository repository, @NotNull ClientEnvironmentFactory environmentFactory, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        try (RepositoryClientEnvironment environment = environmentFactory.createClientEnvironment(repository)) {
            GitRepository git = environment.getRepositoryHandle().getGitRepo();
            CommitId head = git.resolveHeadCommit();
            if (head == null) {
                return MergeKind.fastForward;
            }

            CommitReader reader = git.newDefaultWalk();
            try {
                if (reader.isAncestor(target, head)) {
                    return MergeKind.noop;
                }
                if (reader.isAncestor(head, target)) {
                    return MergeKind.fastForward;
                }
                return MergeKind.merge;
            } finally {
                reader.close();
            }
        }
    }

    /**
     * The action that completes the request with the merge result.
     */
    @NotNull
    public static ActionBase resultOf(@NotNull MergeToolRequest request) {
        return request.getResultAction();
    }
}
