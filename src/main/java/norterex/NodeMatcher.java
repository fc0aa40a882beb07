/*
 * Decides whether a graph row node matches; both arguments must be non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeMatcher {

    boolean doesMatch(@NotNull GraphRowNode treeNode4, @NotNull ProgressMonitor progressMonitor);
}
