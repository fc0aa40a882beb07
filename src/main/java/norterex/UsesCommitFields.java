package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view that shows a commit graph: its loaded caches, its details settings, and whether it
 * follows the working tree.
 */
public interface UsesCommitFields extends RepoData {

    @Nullable
    ReviewContext getNodeCache();

    @Nullable
    ReviewContext getNodeCacheFor(@NotNull RootedRepository repository);

    @Nullable
    BranchRootsModel getLoadedNodeCache();

    @Nullable
    WorkingTreeModel getRootFilter();

    @NotNull
    TreeDetails getTreeDetails();

    // Whether the view follows the working tree.
    boolean isEnabled();
}
