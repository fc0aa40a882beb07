package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Hosts the working tree a graph belongs to: its node cache (the review context shown) and tree
 * state, null until loaded.
 * Callers lock on the host to read both from the same moment.
 */
public interface TreeHost extends NodeCacheHolder {

    @Nullable
    BranchRootsModel getTreeState();
}
