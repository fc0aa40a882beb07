package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Status of one entry of a working tree model.
 */
public interface NodeInfo {

    /**
     * A node outside any working tree, e.g. for a selection of files of a commit.
     */
    NodeInfo NONE = new NodeInfo() {
        @NotNull
        @Override
        public RepoPath getPath() {
            return RepoPath.ROOT;
        }

        @Nullable
        @Override
        public WorkingTreeStatusType getWorkTreeStatus() {
            return null;
        }

        @Nullable
        @Override
        public IndexStatus getIndexStatus() {
            return null;
        }

        @Override
        public boolean isGitNode() {
            return false;
        }
    };
    @NotNull
    RepoPath getPath();

    /** Null when the entry has no working tree status, e.g. a plain file. */
    @Nullable
    WorkingTreeStatusType getWorkTreeStatus();

    @Nullable
    IndexStatus getIndexStatus();

    /** The rename the entry was paired into, or null. */
    @Nullable
    default RenameInfo getRenameInfo() {
        return null;
    }

    /**
     * Whether the node is an entry of a Git working tree, which DeepGit can investigate as it is.
     */
    default boolean isGitNode() {
        return true;
    }
}
