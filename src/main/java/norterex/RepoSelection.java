package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository chosen as source or target, e.g. of a submodule clone.
 */
public interface RepoSelection {
    /**
     * The chosen repository.
     */
    @NotNull
    DataSource getRepo();

    /**
     * Its root node, null while it is not open.
     */
    @Nullable
    FileNode getRoot();
}
