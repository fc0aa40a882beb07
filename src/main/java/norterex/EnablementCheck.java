package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Combines the holder, lookup and check views with a single enablement query.
 */
interface EnablementCheck extends WorkingTreeModelHolder, CommitLookup, ActionCheck, NodeCacheHolder {
    boolean isEnabled();

    /** The working tree model, null while none is available. */
    @Nullable
    default WorkingTreeModel getWorkingTree() {
        return getCurrentModel();
    }
}
