/*
 * Repository operation that deinitializes each given submodule through the working tree's
 * submodule index and refreshes it, reporting progress per path.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class SubmoduleDeinitTask extends BaseRepoOperation {

    public SubmoduleDeinitTask(Collection paths) {
        super(paths);
    }

    @Override
    @Nullable
    protected Result apply(List paths, RepositoryClientEnvironment referenceManager, Output mode, PathRefreshListener refresher, ProgressDisplay options, ProgressMonitor monitor) throws OperationFailedException {
        SubmoduleIndex submodules = referenceManager.getWorkingTree();

        Iterator iterator = new ProgressIterator(paths, options);
        while (iterator.hasNext()) {
            RepoPath path = (RepoPath) iterator.next();
            // Passes the output's mode on to deinit. If deinit throws, the loop stops, and paths
            // already handled stay deinitialized and refreshed.
            submodules.deinit(path, mode.getMode());

            refresher.refreshPath(
                    path, ChangeKind.ALL, true
            );
        }

        return null;
    }
}
