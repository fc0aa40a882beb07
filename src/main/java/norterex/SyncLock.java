package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The output view as seen by a block that copies its lines into the view: the lock around the
 * change, and publishing the changed block.
 */
public interface SyncLock extends CleanLock, ViewBase {

    /**
     * Shows the block's current entries in the view.
     *
     * @param reveal whether the block is scrolled into view
     */
    void publish(@NotNull VisitTarget block, boolean reveal);
}
