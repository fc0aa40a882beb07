package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The work of a tree operation, run with the journal of the paths it touches.
 */
@FunctionalInterface
public interface OperationBody {

    void run(@NotNull CommentGraph journal, @NotNull CommitOptions2 options, @NotNull ProgressMonitor monitor) throws VcsException;
}
