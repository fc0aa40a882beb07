package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Predicate over a tree node; the monitor is passed in for long-running checks.
 */
public interface NodeMatcher {

    boolean doesMatch(@NotNull TreeNode4 treeNode4, @NotNull ProgressMonitor progressMonitor);
}
