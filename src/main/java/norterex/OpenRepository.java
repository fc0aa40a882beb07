package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository that is open in the repository tree.
 */
public interface OpenRepository extends RepositoryContext3 {
    @NotNull
    FileNode getRootNode();
}
