package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Hosts the working tree a graph belongs to: its node cache and tree state, null until loaded.
 * Callers lock on the host to read both from the same moment.
 */
public interface TreeHost {

    @Nullable
    NodeCache getNodeCache();

    @Nullable
    TreeState getTreeState();
}
