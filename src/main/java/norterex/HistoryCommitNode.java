package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit of the history that can be moved, squashed or modified.
 */
public interface HistoryCommitNode {
    @NotNull
    CommitId getCommitId();

    /**
     * The repository the commit belongs to.
     */
    @NotNull
    FileNode getRoot();

    /**
     * Whether the commit is pushed; null when unknown.
     */
    @Nullable
    PushState getPushState();
}
