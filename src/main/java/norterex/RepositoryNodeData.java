package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The data of a repository tree node: its open repository, if any.
 */
public interface RepositoryNodeData {
    @Nullable
    OpenRepository getRepository();
}
