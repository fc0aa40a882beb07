package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The path a scan filter is restricted to; empty when it has none.
 */
public interface TargetPath {
    @Nullable
    RepoPath getPath();

    default boolean isEmpty() {
        return getPath() == null;
    }
}
