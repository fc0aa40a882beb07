package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The entry a node of a path tree stands for.
 */
public interface NodeResolution extends LogLocation {

    @NotNull
    RepoPath getPath();
}
