/*
 * Repository operation that marks each given submodule inactive in the working tree's submodule
 * index and refreshes it in the view, reporting progress per path.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class SubmoduleDeactivateTask extends BaseRepoOperation {

    public SubmoduleDeactivateTask(Collection paths) {
        super(paths);
    }

    @Override
    @Nullable
    protected Result apply(List paths, RepositoryClientEnvironment referenceManager, Output mode, PathRefreshListener refresher, ProgressDisplay options, ProgressMonitor monitor) {
        SubmoduleIndex submodules = referenceManager.getWorkingTree();

        Iterator iterator = new ProgressIterator(paths, options);
        while (iterator.hasNext()) {
            RepoPath path = (RepoPath) iterator.next();
            // Each path is refreshed right after its own change, so earlier paths already show
            // their new state before later ones are processed.
            submodules.setActive(path, false);

            refresher.refreshPath(
                    path, ChangeKind.ALL, true
            );
        }

        return null;
    }
}
