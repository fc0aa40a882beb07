package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git tree to walk: the repository and the id of the tree, null for an empty tree.
 */
public final class TreeSource {
    @NotNull
    private final GitSvnRepository repository;
    @Nullable
    private final GitObjectId treeId;

    public TreeSource(@NotNull GitSvnRepository repository, @Nullable GitObjectId treeId) {
        this.repository = repository;
        this.treeId = treeId;
    }

    @NotNull
    public GitSvnRepository getRepository() {
        return repository;
    }

    @Nullable
    public GitObjectId getTreeId() {
        return treeId;
    }
}
