/*
 * Decides whether a graph node matches, given the repository and a progress monitor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitMatcher {
    boolean doesMatch(@NotNull GraphRef node, @NotNull LocalHgRepository repository, ProgressMonitor monitor);
}
