package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The loaded data of a repository of a root.
 */
public interface RepoData {

    /** The loaded log, null while none is loaded. */
    @Nullable
    ReviewContext getNodeCache();
}
