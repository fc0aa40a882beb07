package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The repository nodes of a window's working tree: the tree it shows and the root node scanned
 * for each of its repositories.
 */
public interface WorkingTreeNodeCache {

    /**
     * The tree currently shown.
     */
    @NotNull
    FileTreeRoot getView();

    /**
     * The root node of the repository, scanned anew when the cached one is outdated.
     */
    @NotNull
    FileNode getNode(@NotNull LocalGitRepository repository);
}
