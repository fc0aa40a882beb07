/*
 * Repository operation that merges a revision into the subtree at a path, both fixed at
 * construction, through the environment's merge command. Exceptions from the merge command
 * propagate, and the result is always null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Merges a revision into the subtree at a path of the repository.
 */
final class SubtreeMergeJob extends RepoOperation {

    @NotNull
    private final RepoPath path;
    @NotNull
    private final GitRevision revision;

    SubtreeMergeJob(@NotNull RootedRepository repository, @NotNull RepoPath path, @NotNull GitRevision revision) {
        super(repository);
        this.path = path;
        this.revision = revision;
    }

    @Nullable
    @Override
    protected Result execute(@NotNull DataSource source, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                             @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options,
                             @NotNull ProgressMonitor monitor) throws OperationFailedException {
        // The progress text is set before the merge starts, so the display shows the subtree while
        // the merge runs.
        options.setText("Merging into subtree '" + PathFormatter.format(path) + "'");
        environment.newMergeCommand().mergeSubtree(revision, path, output.getMode());
        return null;
    }
}
