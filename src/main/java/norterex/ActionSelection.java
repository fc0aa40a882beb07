package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The item selected in a repository's tree: a directory or a branch of the repository.
 */
public interface ActionSelection {
    /**
     * The repository of the selection; null when none is selected.
     */
    @Nullable
    FileNode getFileNode();

    @Nullable
    default FileNode getNode() {
        return getFileNode();
    }

    /**
     * The selected directory or file.
     */
    @NotNull
    DataSource getTree();

    @NotNull
    default RepoPath getPath() {
        return getTree().getPath();
    }

    /**
     * The selected branch, of the remote branches when asked for them.
     */
    @NotNull
    BranchSelection getBranchInfo(boolean remote);
}
