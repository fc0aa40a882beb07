package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository that is open in the repository tree.
 */
public interface OpenRepository extends RepositoryTreeTarget {
    @NotNull
    FileNode getRootNode();
}
