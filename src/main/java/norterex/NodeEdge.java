package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edge from a node to the child stored under a key; the child node may be missing.
 */
public interface NodeEdge {
    @NotNull
    RepoPath getKey();

    @Nullable
    Object getNode();
}
