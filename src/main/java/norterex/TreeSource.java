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
    private final ObjectRef2 treeId;

    public TreeSource(@NotNull GitSvnRepository repository, @Nullable ObjectRef2 treeId) {
        this.repository = repository;
        this.treeId = treeId;
    }

    @NotNull
    public GitSvnRepository getRepository() {
        return repository;
    }

    @Nullable
    public ObjectRef2 getTreeId() {
        return treeId;
    }
}
