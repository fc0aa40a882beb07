/*
 * Background job that asks the owner's node cache manager to update for its fixed target mode,
 * passing null for the other two arguments, and returns no result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ForwardingAction extends AbstractJob {

    final GraphUpdateMode target;

    final LogView3 owner;

    ForwardingAction( LogView3 owner, GraphUpdateMode target ) {
        this.owner = owner;
        this.target = target;
    }

    @Nullable
    @Override
    protected Result execute( @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor ) throws OperationFailedException {
        owner.nodeCacheManager.update( target, null, null );
        return null;
    }
}
