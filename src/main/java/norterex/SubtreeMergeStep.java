/*
 * Runs one subtree merge inside a repository operation, using the ref that the SubtreeMergeTask
 * captured; it always returns null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubtreeMergeStep extends RepoOperation {
    final SubtreeMergeTask task;

    SubtreeMergeStep(SubtreeMergeTask task, RootedRepository repository) {
        super(repository);
        this.task = task;
    }

    @Nullable
    @Override
    protected Result execute(
            @NotNull DataSource source,
            @NotNull RepositoryClientEnvironment env,
            @NotNull Output output,
            @NotNull OperationChangeListener changeListener,
            @NotNull ProgressDisplay options,
            @NotNull ProgressMonitor monitor) throws OperationFailedException {
        // The merge goes through the command's output mode, so its messages follow the operation's
        // output settings.
        env.newMergeCommand().mergeSubtree(task.subtree, null, output.getMode());
        return null;
    }
}
